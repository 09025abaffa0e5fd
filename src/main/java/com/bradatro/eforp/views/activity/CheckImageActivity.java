/*
 * An image picker that finds JPEG and PNG images in the media store on a worker thread, newest
 * modified first, and collects their file paths in media_paths. When the scan ends, a Handler
 * message builds the grid adapter on the main thread. The chosen paths live in the static
 * checkImage list, and removeCheck can take entries out of it. The left title button returns
 * result code 999 with an empty "list" extra. The right one returns a copy of the selection with
 * the same code, and every click then clears the selection.
 */
package com.bradatro.eforp.views.activity;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.bradatro.eforp.views.adapter.CheckImageChildAdapter;
import com.xd.training.R;

import java.io.File;
import java.util.ArrayList;

public class CheckImageActivity extends BaseActivity {
	private TextView Title_Text_content;
	private TextView Title_Image_right, Title_Image_left;
	private GridView mGroupGridView;
	private ArrayList<String> media_paths = new ArrayList<String>();
	CheckImageChildAdapter mCheckImageChildAdapter;
	/**
	 * Static, so the selection is shared by all instances and stays after the activity finishes,
	 * until a title click clears it or removeCheck drops entries.
	 */
	public static ArrayList<String> checkImage = new ArrayList<String>();

	@Override
	protected void onMainCreate(Bundle savedInstanceState) {
		setContentView(R.layout.chat_message_check_image);
		Title_Text_content = (TextView) findViewById(R.id.cci_title_text_content);
		Title_Image_right = (TextView) findViewById(R.id.cci_title_text_right);
		Title_Image_right.setText("发送");
		Title_Image_left = (TextView) findViewById(R.id.cci_title_text_life);
		Title_Image_left.setOnClickListener(clickListen);
		Title_Image_right.setOnClickListener(clickListen);

		mGroupGridView = (GridView) findViewById(R.id.child_grid);
		// The grid has no adapter until the scan posts SCAN_OK, so it stays empty while the
		// progress dialog shows.
		getImages();
	}

	private View.OnClickListener clickListen = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.cci_title_text_life:
				System.out.println("ddddddddddddddddddddd");
				Intent in = new Intent(CheckImageActivity.this,
						ChatMessageActivity.class);
				// Returning an empty list keeps the caller's handling uniform: it gets code 999
				// and "list" whether the user cancels or sends.
				in.putExtra("list", new ArrayList<String>());
				CheckImageActivity.this.setResult(999, in);
				finish();
				break;
			case R.id.cci_title_text_right:
				if (checkImage.size() == 0) {
					showToastMessage("请选择图片");
				} else {
					Intent i = new Intent(CheckImageActivity.this,
							ChatMessageActivity.class);
					// The copy matters because checkImage is cleared at the end of onClick, which
					// would otherwise empty the list carried by the intent.
					i.putExtra("list", new ArrayList<String>(checkImage));
					CheckImageActivity.this.setResult(999, i);

					finish();
				}

				break;

			default:
				break;
			}
			// Runs for every click, including a send with nothing selected, where the activity
			// stays open with an empty selection.
			checkImage.clear();
		}
	};

	private static final int SCAN_OK = 1;
	/**
	 * Created during construction on the main thread, so handleMessage runs there and may touch
	 * the grid after the worker thread posts.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case SCAN_OK:
				hideProgressDialog();
				mCheckImageChildAdapter = new CheckImageChildAdapter(
						CheckImageActivity.this, media_paths, mGroupGridView);
				mGroupGridView.setAdapter(mCheckImageChildAdapter);

				break;
			}
		}
	};

	/**
	 * Returns before showing the progress dialog if external storage is not mounted, so no scan
	 * runs and the grid stays without an adapter.
	 */
	private void getImages() {
		if (!Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			Toast.makeText(CheckImageActivity.this, "暂无外部存储", Toast.LENGTH_SHORT)
					.show();
			return;
		}
		// 显示进度条
		showProgressDialog("图片正在加载中.....");
		new Thread(new Runnable() {
			@Override
			public void run() {
				Uri mImageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
				ContentResolver mContentResolver = CheckImageActivity.this
						.getContentResolver();

				// 只查询jpg和png的图片
				Cursor mCursor = mContentResolver.query(mImageUri, null,
						MediaStore.Images.Media.MIME_TYPE + "=? or "
								+ MediaStore.Images.Media.MIME_TYPE + "=?",
						new String[] { "image/jpeg", "image/png" },
						MediaStore.Images.Media.DATE_MODIFIED + " desc");

				// media_paths is filled only on this thread, and the adapter reads it only after
				// SCAN_OK is sent once the loop ends.
				while (mCursor.moveToNext()) {
					// 获取图片的路径
					String path = mCursor.getString(mCursor
							.getColumnIndex(MediaStore.Images.Media.DATA));

					// 获取该图片的父路径名
					File parentFile = new File(path).getParentFile();
					String dirPath = parentFile.getName();

					media_paths.add(path);
				}
				// 关闭游标
				mCursor.close();

				// 通知Handler扫描图片完成
				mHandler.sendEmptyMessage(SCAN_OK);
			}
		}).start();

	}

	/**
	 * Uses equals-based lookup, so it removes the first matching path string, and an absent path
	 * is ignored.
	 */
	public static void removeCheck(String s) {
		if (checkImage.contains(s)) {
			checkImage.remove(s);
		}
	}

}
