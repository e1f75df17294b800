/*
 * Puts WebMain's storage and camera actions behind runtime permission checks. Each *WithPermission
 * method runs the action at once when all listed permissions are held. Otherwise it stores the
 * call's arguments (not for the camera) and requests permissions with a fixed code: 0 for system
 * download, 1 for file download, 2 for camera and 3 for the file chooser.
 * WebMain.onRequestPermissionsResult forwards the result to onPermissionResult, which runs the
 * stored action only when every permission was granted and then drops it.
 */
package com.quanevo.app.activity;

import androidx.annotation.NonNull;

import java.lang.ref.WeakReference;

// 先检查运行时权限，已授权则直接调用 WebMain 的方法，否则申请权限并在授权后再调用
final class WebMainPermissions {
  private static final String[] STORAGE_PERMISSIONS = new String[]{"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"};

  private static final String[] DOWNLOAD_FILE_PERMISSIONS = new String[]{"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"};

  private static final String[] CAMERA_PERMISSIONS = new String[]{"android.permission.CAMERA"};

  private static final String[] FILE_CHOOSER_PERMISSIONS = new String[]{"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"};

  /**
   * There is one static slot per action. A second request before the first result overwrites the
   * slot, so only the latest arguments run.
   */
  private static permissions.dispatcher.GrantableRequest pendingDownloadBySystem;

  private static permissions.dispatcher.GrantableRequest pendingDownloadFile;

  private static permissions.dispatcher.GrantableRequest pendingFileChooser;

  static void showFileChooserWithPermission(@NonNull WebMain target, String acceptType) {
    if(permissions.dispatcher.PermissionUtils.hasSelfPermissions(target, FILE_CHOOSER_PERMISSIONS)) {
      target.showFileChooser(acceptType);
    } else {
      pendingFileChooser = new FileChooserRequest(target, acceptType);
      androidx.core.app.ActivityCompat.requestPermissions(target, FILE_CHOOSER_PERMISSIONS, 3);
    }
  }

  static void downloadBySystemWithPermission(@NonNull WebMain target, String url, String contentDisposition,
                                             String mimeType) {
    if(permissions.dispatcher.PermissionUtils.hasSelfPermissions(target, STORAGE_PERMISSIONS)) {
      target.downloadBySystem(url, contentDisposition, mimeType);
    } else {
      pendingDownloadBySystem = new DownloadBySystemRequest(target, url, contentDisposition, mimeType);
      androidx.core.app.ActivityCompat.requestPermissions(target, STORAGE_PERMISSIONS, 0);
    }
  }

  /**
   * No pending object is kept because the scan takes no arguments. Case 2 calls
   * startCaptureActivity on the activity passed back with the result.
   */
  static void startCaptureWithPermission(@NonNull WebMain target) {
    if(permissions.dispatcher.PermissionUtils.hasSelfPermissions(target, CAMERA_PERMISSIONS)) {
      target.startCaptureActivity();
    } else {
      androidx.core.app.ActivityCompat.requestPermissions(target, CAMERA_PERMISSIONS, 2);
    }
  }

  static void downloadFileWithPermission(@NonNull WebMain target, String filePath, String fileName) {
    if(permissions.dispatcher.PermissionUtils.hasSelfPermissions(target, DOWNLOAD_FILE_PERMISSIONS)) {
      target.downloadFile(filePath, fileName);
    } else {
      pendingDownloadFile = new DownloadFileRequest(target, filePath, fileName);
      androidx.core.app.ActivityCompat.requestPermissions(target, DOWNLOAD_FILE_PERMISSIONS, 1);
    }
  }

  /**
   * verifyPermissions must report every result as granted before the stored action runs. The slot
   * is cleared whether the request was granted or denied, so a denial drops the action. Unknown
   * codes are ignored.
   */
  static void onPermissionResult(@NonNull WebMain target, int requestCode, int[] grantResults) {
    switch (requestCode) {
      case 0:
      if(permissions.dispatcher.PermissionUtils.verifyPermissions( grantResults)
) {
        if(pendingDownloadBySystem != null) {
          pendingDownloadBySystem.grant();
      }
      }
      pendingDownloadBySystem = null;
      break;
      case 1:
      if(permissions.dispatcher.PermissionUtils.verifyPermissions( grantResults)
) {
        if(pendingDownloadFile != null) {
          pendingDownloadFile.grant();
      }
      }
      pendingDownloadFile = null;
      break;
      case 2:
      if(permissions.dispatcher.PermissionUtils.verifyPermissions( grantResults)
) {
        target.startCaptureActivity();
      }
      break;
      case 3:
      if(permissions.dispatcher.PermissionUtils.verifyPermissions( grantResults)
) {
        if(pendingFileChooser != null) {
          pendingFileChooser.grant();
      }
      }
      pendingFileChooser = null;
      break;
      default:
      break;
    }
  }

  // 未显示权限说明，proceed/cancel 无事可做，授权后由 grant() 执行
  private abstract static class GrantOnlyRequest implements permissions.dispatcher.GrantableRequest {
    @Override
    public void proceed() {
    }

    @Override
    public void cancel() {
    }
  }

  /**
   * Holds the activity through a WeakReference so the static slot does not keep a destroyed
   * activity alive. grant() does nothing once the activity has been collected.
   */
  private static final class FileChooserRequest extends GrantOnlyRequest {
    private final WeakReference<WebMain> targetRef;

    private final String acceptType;

    private FileChooserRequest(@NonNull WebMain target, String acceptType) {
      this.targetRef = new WeakReference<WebMain>(target);
      this.acceptType = acceptType;
    }

    @Override
    public void grant() {
      WebMain target = targetRef.get();
      if(target == null) return;
      target.showFileChooser(acceptType);
    }
  }

  /**
   * Keeps the URL, Content-Disposition and MIME type from the WebView's download callback until
   * the grant arrives.
   */
  private static final class DownloadBySystemRequest extends GrantOnlyRequest {
    private final WeakReference<WebMain> targetRef;

    private final String url;

    private final String contentDisposition;

    private final String mimeType;

    private DownloadBySystemRequest(@NonNull WebMain target, String url, String contentDisposition, String mimeType) {
      this.targetRef = new WeakReference<WebMain>(target);
      this.url = url;
      this.contentDisposition = contentDisposition;
      this.mimeType = mimeType;
    }

    @Override
    public void grant() {
      WebMain target = targetRef.get();
      if(target == null) return;
      target.downloadBySystem(url, contentDisposition, mimeType);
    }
  }

  /**
   * Keeps the server path and the resolved file name from the JsBridge call until the grant
   * arrives.
   */
  private static final class DownloadFileRequest extends GrantOnlyRequest {
    private final WeakReference<WebMain> targetRef;

    private final String filePath;

    private final String fileName;

    private DownloadFileRequest(@NonNull WebMain target, String filePath, String fileName) {
      this.targetRef = new WeakReference<WebMain>(target);
      this.filePath = filePath;
      this.fileName = fileName;
    }

    @Override
    public void grant() {
      WebMain target = targetRef.get();
      if(target == null) return;
      target.downloadFile(filePath, fileName);
    }
  }
}
