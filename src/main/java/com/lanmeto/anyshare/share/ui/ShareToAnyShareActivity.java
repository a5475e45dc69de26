/*
 * Receives files that other apps share in, turns them into UploadFileInfo entries and hands them
 * to the next screen. initView shows a loading dialog and asks for storage write permission; when
 * it is granted, loadSharedFiles runs parseShareIntent inside an Observable and then calls
 * openTargetActivity, and when it is refused, a dialog lets the user go on through the same
 * openTargetActivity. parseShareIntent fills the shared uploadFileInfos list, which
 * openTargetActivity passes as a parcelable list to whichever route it picks, with
 * fromPermissionSettings added on some routes.
 */
package com.lanmeto.anyshare.share.ui;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;

import com.alibaba.android.arouter.launcher.ARouter;
import com.lanmeto.anyshare.AppStartActivity;
import com.lanmeto.anyshare.R;
import com.lanmeto.libcommon.base.BaseActivity;
import com.lanmeto.libcommon.bean.upload.ANPictureInfo;
import com.lanmeto.libcommon.bean.upload.UploadFileInfo;
import com.lanmeto.libcommon.rx.RxSchedulers;
import com.lanmeto.libcommon.utils.AppManager;
import com.lanmeto.libcommon.utils.SystemUtil;
import com.lanmeto.libcommon.utils.SharedPreference;
import com.lanmeto.libcommon.utils.ToastUtils;
import com.lanmeto.libcommon.utils.ValuesUtil;
import com.lanmeto.libcommon.widget.NormalDialog;

import io.reactivex.Observable;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * @Description 第三方app通过分享方式分享到AnyShare
 * @system AnyShare
 */

public class ShareToAnyShareActivity extends BaseActivity {

	private static final String TAG = "ShareToAnyShareActivity";

	/**
	 * Filled by parseShareIntent and read by openTargetActivity only after the Observable has
	 * emitted its result.
	 */
	ArrayList<UploadFileInfo> uploadFileInfos = new ArrayList<>();
	/**
	 * Set true only by the dialog's settings button; forwarded as isDisallowable on the
	 * MainActivity, LoginActivity and AppStartActivity routes.
	 */
	private boolean fromPermissionSettings = false;
	@Override
	public void initView() {

		openLoadingDialog();
		// On grant the shared files are parsed; on refusal the permission dialog is shown instead.
		requestPermission(4,
				Manifest.permission.WRITE_EXTERNAL_STORAGE, ()-> loadSharedFiles(),()->showPermissionDialog());
	}

	@Override
	public View createContentView() {
		return View.inflate(activityContext, R.layout.activity_share_to_anyshare,null);
	}
	private void showPermissionDialog() {
		NormalDialog.Builder builder = null;
		builder = new NormalDialog.Builder(activityContext, -1,
				-1, ValuesUtil.getColor(R.color.icon_color), -1, null);
		// Not cancelable, so the user must press one of the two buttons; both leave through
		// openTargetActivity, and on this path the files are never parsed, so uploadFileInfos is
		// passed on empty.
		builder.setCancelable(false);
		builder.setMessage(activityContext.getResources().getString(R.string.dialog_permission_message_new));
		builder.setTitle(activityContext.getResources().getString(R.string.dialog_storage_permission_title));
		builder.setNegativeButton(activityContext.getResources().getString(R.string.dialog_button_cancel), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				openTargetActivity();
			}
		});
		builder.setPositiveButton(activityContext.getResources().getString(R.string.dialog_peimission_setting), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				fromPermissionSettings = true;
				openTargetActivity();
			}
		});
		builder.create().show();
	}

	/**
	 * 加载共享文件
	 */
	@SuppressLint("CheckResult")
	private void loadSharedFiles() {

		// Emits 1 when parsing finishes and 2 when any exception escapes parseShareIntent, then
		// completes; the subscriber below reacts to that single value.
		Observable.<Integer>create(emitter -> {
			try {
				parseShareIntent();
				emitter.onNext(1);
			} catch (Exception e) {
				emitter.onNext(2);

			}
			emitter.onComplete();
		}).compose(bindToLifecycle())
				.compose(RxSchedulers.ioToMain())
				.subscribe(flag->{
					// A failed parse still navigates onward, carrying whatever entries were added
					// before the exception.
					if (flag==2){
						ToastUtils.showMessage(R.string.share_upload_get_filepatch_failure);

					}
					openTargetActivity();

				});

	}

	/**
	 * 打开目标页面
	 */
	private void openTargetActivity() {

		SharedPreference.setGuideUiIsShow(false);

		// With more than one tracked activity, the target depends on whether a user id is stored
		// and on the build; with only this one, the files go to the AppStartActivity route.
		if (AppManager.getInstance().getActivityCount()>1){
			if (SharedPreference.getUserId().length()>0){
				// Every other open activity is finished except the start activity and this one,
				// which finishes itself right after navigating.
				List<Class> keepActivityList = new ArrayList<>();
				keepActivityList.add(AppStartActivity.class);
				keepActivityList.add(ShareToAnyShareActivity.class);
				AppManager.getInstance().finishActivitysExceptAssign(keepActivityList);

				//接合版-五期
				if(SystemUtil.isFiveVersion()){
					ARouter.getInstance().build("/zfive/main/Five_MainActivity")
							.withParcelableArrayList("uploadFileInfos", uploadFileInfos)
							.navigation();
				    finish();
				    overrideNextTransition();
				}else{
					ARouter.getInstance().build("/main/MainActivity")
							.withParcelableArrayList("uploadFileInfos", uploadFileInfos)
							.withBoolean("isDisallowable", fromPermissionSettings)
							.navigation();
					finish();
					overrideNextTransition();
				}

			}else{
				// The login route is chosen by package name; neither this AscLoginActivity route
				// nor the five-version main route receives isDisallowable.
				if("com.lanmeto.anysharecloud".equals(getPackageName())){
					ARouter.getInstance().build("/login/AscLoginActivity")
							.withParcelableArrayList("uploadFileInfos", uploadFileInfos)
							.navigation();
					finish();
					overrideNextTransition();
				}else{
					ARouter.getInstance().build("/login/LoginActivity")
							.withParcelableArrayList("uploadFileInfos", uploadFileInfos)
							.withBoolean("isDisallowable", fromPermissionSettings)
							.navigation();
					finish();
					overrideNextTransition();
				}

			}

		}else{
			ARouter.getInstance().build("/main/AppStartActivity")
					.withParcelableArrayList("uploadFileInfos",uploadFileInfos)
					.withBoolean("isDisallowable",fromPermissionSettings)
					.navigation();
			finish();
			overrideNextTransition();
		}


	}

	/**
	 * 解析分享的文件信息
	 */
	private void parseShareIntent() {

		// Collects URIs by action: SEND_MULTIPLE takes the EXTRA_STREAM list, SEND the single
		// EXTRA_STREAM, and VIEW the intent data, falling back to EXTRA_STREAM; any other action
		// leaves the list empty.
		Intent intent = getIntent();
		String action = intent.getAction();
		ArrayList<Uri> uriList = new ArrayList<>();
		if (TextUtils.equals(action, Intent.ACTION_SEND_MULTIPLE)){
			uriList = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);

		} else if (TextUtils.equals(action, Intent.ACTION_SEND)){
			Uri uri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
			if (uri!=null){
				uriList.add(uri);
			}
		}else if (TextUtils.equals(action, Intent.ACTION_VIEW)){
			Uri uri= intent.getData();
			if (uri==null){
				uri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
				if (uri != null) {
					uriList.add(uri);
				}
			}else {
				uriList.add(uri);
			}

		}

		// Cleared before filling, so the list holds only this intent's files.
		uploadFileInfos.clear();
		for (int i=0 ;i<uriList.size();i++){

			Uri uri = uriList.get(i);
			// 收到图片后，通过contentPrivider 过去物理文件路径
			String uriPath = uri.getScheme();
			// A URI without a scheme is handled like a file URI: its path is taken as a local file
			// path.
			if (uriPath==null||"file".equals(uriPath)){
				String filePath = uri.getPath();
				UploadFileInfo uploadFileInfo = new ANPictureInfo();
				uploadFileInfo.path = (filePath != null ? filePath : "");
				// Paths that resolve inside this app's own data directory are dropped without any
				// message.
				if (isPrivatePath(uploadFileInfo.path)) {
					continue;
				}
				// The name is the last path segment, e.g. /storage/emulated/0/a/b.jpg gives b.jpg;
				// File.length gives 0 when the file does not exist.
				String s[] = uploadFileInfo.path.split("/");// 将路径以/分隔开
				uploadFileInfo.name = s[s.length - 1];
				uploadFileInfo.size = new File(uploadFileInfo.path).length();
				uploadFileInfos.add(uploadFileInfo);
			} else if ("content".equals(uriPath)){
				// 解析 content 类型的 uri，查询失败时最多重试 10 次
				String[] projection = new String[] { MediaStore.Files.FileColumns._ID,
						MediaStore.Files.FileColumns.DISPLAY_NAME,
						MediaStore.Files.FileColumns.DATA,
						MediaStore.Files.FileColumns.SIZE };

				Cursor cursor = null;
				int tryCount = 0;
				do {
					// The query repeats while the resolver returns null; tryCount reaches 11 on
					// the eleventh query and the loop breaks, so a cursor that never appears means
					// this URI is skipped.
					cursor = getContentResolver().query(uri, projection,
							null, null, MediaStore.Files.FileColumns.DATA
									+ "  desc");
					tryCount++;
					if (tryCount > 10) {
						break;
					}
				} while (cursor == null);

				if (cursor != null) {
					cursor.moveToFirst();
					UploadFileInfo uploadFileInfo = new ANPictureInfo();
					try {
						// A continue inside the try still runs the finally block, so an empty
						// cursor is closed before the loop moves to the next URI.
						if (cursor.getCount() == 0) {
							continue;
						}
						// getColumnIndexOrThrow throws IllegalArgumentException when a column is
						// absent, which switches to the copy fallback below.
						int indexData = cursor
								.getColumnIndexOrThrow(MediaStore.Files.FileColumns.DATA);
						int indexName = cursor
								.getColumnIndexOrThrow(MediaStore.Files.FileColumns.DISPLAY_NAME);
						int indexsize = cursor
								.getColumnIndexOrThrow(MediaStore.Files.FileColumns.SIZE);
						// 获取物理路径
						uploadFileInfo.path = cursor.getString(indexData);
						uploadFileInfo.name = cursor.getString(indexName);
						// Without a display name, the last segment of the DATA path is used as the
						// name.
						if (uploadFileInfo.name == null) {
							String s[] = uploadFileInfo.path.split("/");// 将路径以/分隔开
							uploadFileInfo.name = s[s.length - 1];
						}
						uploadFileInfo.size = cursor.getLong(indexsize);

						uploadFileInfos.add(uploadFileInfo);

					} catch (IllegalArgumentException e) {
						// 没有 _data 等列时，把内容复制到临时文件
						try {
							String pathUri = Uri.decode(uri.toString());
							String name = pathUri.substring(pathUri.lastIndexOf("/"));
							InputStream is = null;
							is = getContentResolver().openInputStream(uri);

							File tempFolder = new File(
									Environment.getExternalStorageDirectory()
											+ "/shareTemp");
							if (!tempFolder.exists()) {
								tempFolder.mkdirs();
							}
							File tempFile = new File(tempFolder, name);
							// Rejects any name whose canonical path falls outside shareTemp, for
							// example a decoded name of /.., closing the stream first so the
							// IOException handler below shows the failure toast.
							if (!tempFile.getCanonicalPath().startsWith(
									tempFolder.getCanonicalPath() + File.separator)) {
								if (is != null) {
									is.close();
								}
								throw new IOException("Invalid file name: " + name);
							}
							try {
								// Copies the stream in 8 KB chunks; a file of the same name is
								// overwritten, since createNewFile leaves it in place and
								// FileOutputStream truncates it.
								tempFile.createNewFile();
								OutputStream os = new FileOutputStream(tempFile);
								try {
									int bytesRead;
									byte[] buffer = new byte[1024 * 8];
									while ((bytesRead = is.read(buffer)) != -1) {
										os.write(buffer, 0, bytesRead);
									}
									os.flush();
								} finally {
									os.close();
								}
							} finally {
								if (is != null) {
									is.close();
								}
							}

							// The entry then points at the copy, so its size is the number of
							// bytes written.
							uploadFileInfo.path = tempFile.getAbsolutePath();
							uploadFileInfo.name = tempFile.getName();
							uploadFileInfo.size = tempFile.length();
							uploadFileInfos.add(uploadFileInfo);

						} catch (IOException e1) {
							// A copy failure affects only this URI; the loop goes on with the next
							// one.
							ToastUtils.showMessage(R.string.share_upload_get_filepatch_failure);
						}

					} finally {
						cursor.close();
					}
				}
			}
		}

	}

	/**
	 * True when the canonical path equals the app's data directory or lies under it, so
	 * dataDir/../x.jpg, which resolves outside, gives false; an IOException also returns true, so
	 * that file is skipped.
	 */
	private boolean isPrivatePath(String path) {
		try {
			String dataDir = new File(getApplicationInfo().dataDir).getCanonicalPath();
			String target = new File(path).getCanonicalPath();
			return target.equals(dataDir) || target.startsWith(dataDir + File.separator);
		} catch (IOException e) {
			return true;
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();

	}

}
