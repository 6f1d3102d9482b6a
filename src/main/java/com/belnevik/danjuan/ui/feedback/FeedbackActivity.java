/*
 * Collects a feedback category, free text and up to three photos, then submits them together with
 * collected device info. The five type tiles set feedbackType, and the photo grid shows the chosen
 * photos plus an add tile. The picker (request 100) appends paths to selectedPhotos and the
 * browser (request 101) removes them. Submit validates the input and shows loadingDialog. It then
 * uploads the photos one at a time, joining the returned strings with commas into uploadedImages,
 * and only then calls submitFeedback, which closes the dialog on either outcome.
 */
package com.belnevik.danjuan.ui.feedback;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.belnevik.danjuan.R;
import com.belnevik.danjuan.api.response.base.DataResponse;
import com.belnevik.danjuan.core.business.CommonBusiness;
import com.belnevik.danjuan.core.callback.Callback;
import com.belnevik.danjuan.ui.base.BaseAppbarTitleCenterActivity;
import com.belnevik.danjuan.ui.dialog.LoadingDialog;
import com.belnevik.danjuan.ui.feedback.components.DeviceInfo;
import com.belnevik.danjuan.ui.feedback.notice.NoticeBinder;
import com.belnevik.danjuan.ui.image.ImageBrowserActivity;
import com.belnevik.danjuan.ui.image.ImagePickerActivity;
import com.belnevik.danjuan.ui.image.MediaInfo;
import com.belnevik.danjuan.util.CompatUtils;
import com.belnevik.danjuan.util.DensityUtil;
import com.belnevik.danjuan.util.ImageLoader;
import com.belnevik.danjuan.util.StringUtil;
import com.belnevik.danjuan.util.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class FeedbackActivity extends BaseAppbarTitleCenterActivity {

	/**
	 * 0 means no type chosen yet and blocks submission; selectType stores 1 to 5.
	 */
	private Integer feedbackType = 0;
	private EditText feedbackInput;
	private ArrayList<String> selectedPhotos;
	private GridView photoGrid;
	private PhotoGridAdapter photoAdapter;
	private String uploadedImages;
	/**
	 * Holds 0 until the first global layout has measured the grid, so tiles bound before then get
	 * a 0×0 size until the listener re-binds them.
	 */
	private int itemSize;
	private String uid;
	private boolean withInfo;
	private String deviceInfo;
	private LoadingDialog loadingDialog;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback);
		// Created before initViews so the adapter and click handlers work on a real list from the
		// start.
		selectedPhotos = new ArrayList<String>();
		initViews();
	}

	private void initViews() {
		setTitle("用户反馈");

		showBackButton();

		bindTypeClicks();

		feedbackInput = (EditText) findViewById(R.id.et_write_your_feedback);
		feedbackInput.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable actv) {
				// Only warns once the text reaches 300 characters; it does not shorten the text.
				if (actv.toString().length() >= 300) {
					ToastUtils.showText(FeedbackActivity.this, "反馈信息最多只能输入300个字");
				}
			}

		});

		photoGrid = (GridView) findViewById(R.id.gv_photo);
		photoAdapter = new PhotoGridAdapter();

		photoGrid.setAdapter(photoAdapter);
		// The grid width is only known after layout, so the tile size is computed here and the
		// listener removes itself after the first pass. For example, a width of 360 with no
		// padding, a spacing of 18 and 3 columns gives (360 - 36) / 3 = 108.
		photoGrid.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {

					@Override
					public void onGlobalLayout() {
						int totalWidth = photoGrid.getWidth()
								- photoGrid.getPaddingLeft()
								- photoGrid.getPaddingRight();
						int spacing = DensityUtil.dpToPx(FeedbackActivity.this,
								6.0F);
						int numColumns = photoGrid.getNumColumns();
						itemSize = (totalWidth - (spacing * (numColumns - 1)))
								/ numColumns;
						photoAdapter.notifyDataSetChanged();
						CompatUtils.removeGlobalLayoutListenerCompat(
								photoGrid.getViewTreeObserver(), this);
					}
				});

		TextView noticeTv = (TextView) findViewById(R.id.info_legal);
		uid = getIntent().getStringExtra("uid");
		withInfo = getIntent().getBooleanExtra("with_info", false);
		// Collected whatever withInfo is and sent with every submission; withInfo only decides
		// whether the notice text is shown.
		deviceInfo = DeviceInfo.collect(this, true);
		if (withInfo) {
			new NoticeBinder(this, noticeTv, getAppName(this)).bind();
		} else {
			noticeTv.setVisibility(View.GONE);
		}

		findViewById(R.id.submitSuggestion).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Checks run in order: a type must be chosen, then the trimmed text must
						// not be empty, and only then does the dialog appear and the upload start.
						if (FeedbackActivity.this.feedbackType.intValue() == 0) {
							ToastUtils.showText(FeedbackActivity.this,
									"请选择反馈问题类型");
						} else if (feedbackInput.getText().toString().trim()
								.length() == 0) {
							feedbackInput.setError("请写点儿什么吧");
						} else {
							loadingDialog = new LoadingDialog();
							loadingDialog.setMessage("上传中。。。");
							loadingDialog.show(getSupportFragmentManager(),
									"TEST");
							if (selectedPhotos.size() > 0) {
								// Reset before each upload run so concatenation starts empty and
								// leftovers from a failed run are dropped; starting from the
								// initial null would produce a leading "null". Without photos the
								// field goes back to its initial null.
								uploadedImages = "";
								uploadImages(selectedPhotos);
							} else {
								uploadedImages = null;
								submitFeedback();
							}
						}

					}
				});
	}

	/**
	 * Each tile ignores a click on the type that is already selected.
	 */
	private void bindTypeClicks() {
		final TextView type1TV = (TextView) findViewById(R.id.tv_feedback_type1);
		final TextView type2TV = (TextView) findViewById(R.id.tv_feedback_type2);
		final TextView type3TV = (TextView) findViewById(R.id.tv_feedback_type3);
		final TextView type4TV = (TextView) findViewById(R.id.tv_feedback_type4);
		final TextView type5TV = (TextView) findViewById(R.id.tv_feedback_type5);

		type1TV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (FeedbackActivity.this.feedbackType != 1) {
					selectType(1);
				}
			}
		});

		type2TV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (FeedbackActivity.this.feedbackType != 2) {
					selectType(2);
				}
			}
		});

		type3TV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (FeedbackActivity.this.feedbackType != 3) {
					selectType(3);
				}
			}
		});

		type4TV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (FeedbackActivity.this.feedbackType != 4) {
					selectType(4);
				}
			}
		});

		type5TV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (FeedbackActivity.this.feedbackType != 5) {
					selectType(5);
				}
			}
		});

	}

	/**
	 * Clears all five selected states before setting one, so exactly one tile appears selected;
	 * type 0 or any unknown value leaves none selected.
	 */
	private void selectType(int type) {
		this.feedbackType = type;
		final TextView type1TV = (TextView) findViewById(R.id.tv_feedback_type1);
		final TextView type2TV = (TextView) findViewById(R.id.tv_feedback_type2);
		final TextView type3TV = (TextView) findViewById(R.id.tv_feedback_type3);
		final TextView type4TV = (TextView) findViewById(R.id.tv_feedback_type4);
		final TextView type5TV = (TextView) findViewById(R.id.tv_feedback_type5);

		type1TV.setSelected(false);
		type2TV.setSelected(false);
		type3TV.setSelected(false);
		type4TV.setSelected(false);
		type5TV.setSelected(false);
		switch (type) {
		case 1:
			type1TV.setSelected(true);
			break;
		case 2:
			type2TV.setSelected(true);
			break;
		case 3:
			type3TV.setSelected(true);
			break;
		case 4:
			type4TV.setSelected(true);
			break;
		case 5:
			type5TV.setSelected(true);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// Request 100 comes from the add tile's picker and is handled only on RESULT_OK.
		if (requestCode == 100
				&& resultCode == Activity.RESULT_OK) {
			if (data != null) {
				List<MediaInfo> selectList = data
						.getParcelableArrayListExtra("selected_list");
				if (null != selectList && selectList.size() > 0) {
					List<String> imgList = new ArrayList<String>();
					for (MediaInfo media : selectList) {
						// only entries of type 1 are taken over as photos
						if (media != null && media.mediaType == 1) {
							imgList.add(media.path);
						}
					}
					if (imgList.size() > 0) {
						// Appended without removing duplicates; the picker's selectable count
						// keeps the total within 3.
						selectedPhotos.addAll(imgList);
						photoAdapter.notifyDataSetChanged();
					}
				}
			}
		} else if (requestCode == 101
				&& data != null) {
			ArrayList<String> deletedList = data
					.getStringArrayListExtra("deletedList");
			if (deletedList != null && deletedList.size() > 0) {
				boolean didDelete = false;
				for (String deleted : deletedList) {
					if (selectedPhotos.contains(deleted)) {
						// remove(Object) drops the first matching path only.
						selectedPhotos.remove(deleted);
						didDelete = true;
					}
				}
				if (didDelete) {
					photoAdapter.notifyDataSetChanged();
				}
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Sends the type, the untrimmed text, the joined upload results and the device info. On
	 * success the dialog closes and the activity finishes. On error the dialog closes and a toast
	 * appears, leaving the screen open so the user can submit again.
	 */
	private void submitFeedback() {
		String info = feedbackInput.getText().toString();

		CommonBusiness.submitFeedback(feedbackType, info, uploadedImages,
				deviceInfo, new Callback<DataResponse>() {

					@Override
					public void onSuccess(DataResponse obj) {
						if (loadingDialog != null) {
							loadingDialog.dismiss();
						}
						FeedbackActivity.this.finish();
					}

					@Override
					public void onError(int code, String message) {
						if (loadingDialog != null) {
							loadingDialog.dismiss();
						}
						ToastUtils.showText(FeedbackActivity.this, "发送失败");
					}
				});
	}

	/**
	 * Uploads strictly one image at a time by recursion. It uploads the head scaled to 480×800,
	 * then calls itself with a copy of the remaining paths, and submits once the list is empty.
	 * Example: [a, b] gives "ra," after a and "ra,rb" after b, then submitFeedback runs. An upload
	 * error stops the chain, so nothing is submitted.
	 */
	private void uploadImages(final ArrayList<String> imageList) {
		if (imageList.size() > 0) {
			final String path = imageList.get(0);
			final ArrayList<String> remaining = new ArrayList<String>();
			remaining.addAll(imageList);
			remaining.remove(0);
			CommonBusiness.uploadScaledImage(path, 480, 800,
					new Callback<String>() {
						@Override
						public void onSuccess(String obj) {
							FeedbackActivity.this.uploadedImages = FeedbackActivity.this.uploadedImages
									+ obj;
							if (remaining.size() > 0) {
								// A comma follows a result only when more paths remain, so the
								// joined string never ends with one.
								FeedbackActivity.this.uploadedImages += ",";
							}
							uploadImages(remaining);
						}

						@Override
						public void onError(int code, String message) {
							if (loadingDialog != null) {
								loadingDialog.dismiss();
							}
							ToastUtils.showText(FeedbackActivity.this,
									"发送失败，原因：上传图片失败");
						}
					});
		} else {
			submitFeedback();
		}
	}

	/**
	 * Returns the installed label of this package, or "Unknown" when the lookup throws.
	 */
	public String getAppName(Context context) {
		PackageManager pm = context.getPackageManager();
		ApplicationInfo ai = null;
		try {
			ai = pm.getApplicationInfo(context.getApplicationInfo().packageName,
					0);
		} catch (PackageManager.NameNotFoundException e) {
		}
		return (String) (ai != null ? pm.getApplicationLabel(ai) : "Unknown");
	}

	/**
	 * Count is the number of photos plus one for the add tile, capped at 3. With 2 photos,
	 * positions 0 and 1 show photos and 2 is the add tile. With 3 photos the count is min(4, 3) =
	 * 3, so no add tile appears.
	 */
	private class PhotoGridAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			int count = selectedPhotos == null ? 1 : selectedPhotos.size() + 1;
			return count > 3 ? 3 : count;
		}

		@Override
		public Object getItem(int position) {
			return getPhotoPath(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		/**
		 * Returns null for any position past the photos, which getView treats as the add tile.
		 */
		public String getPhotoPath(int position) {
			return (null == selectedPhotos || position < 0
					|| position >= selectedPhotos.size()) ? null
					: selectedPhotos.get(position);
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ImageView gridImage;

			boolean recycled = false;
			if (convertView == null || !(convertView instanceof ImageView)) {
				gridImage = new ImageView(parent.getContext());
				gridImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
				convertView = gridImage;
				recycled = false;
			} else {
				gridImage = (ImageView) convertView;
				recycled = true;
			}

			// Size is reapplied on every bind because itemSize changes after the first layout.
			AbsListView.LayoutParams params = new AbsListView.LayoutParams(
					itemSize, itemSize);
			gridImage.setLayoutParams(params);

			String gridImageFilePath = getPhotoPath(position);

			// For the add tile, a recycled view is swapped for a freshly created ImageView instead
			// of being reused.
			if (StringUtil.isBlank(gridImageFilePath)) {
				if (recycled) {
					gridImage = new ImageView(parent.getContext());
					gridImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
					params = new AbsListView.LayoutParams(itemSize, itemSize);

					gridImage.setLayoutParams(params);
					convertView = gridImage;
				}

				gridImage.setImageResource(R.drawable.btn_add_image);

				gridImage.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// The picker may select only the free slots, so the grid never exceeds 3
						// photos through the picker.
						int remainCount = selectedPhotos == null ? 3
								: (3 - selectedPhotos
										.size());

						Intent intent = new ImagePickerActivity.IntentBuilder(
								FeedbackActivity.this).setShowCamera(false)
								.setSelectableNum(remainCount).build();
						startActivityForResult(
								intent,
								100);

					}
				});

			} else {
				ImageLoader.loadRounded(FeedbackActivity.this,
						gridImageFilePath, gridImage, 10);
				gridImage.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Opens the browser at the tapped photo with deletion allowed; deletions
						// return through request 101.
						if (selectedPhotos != null && selectedPhotos.size() > 0) {
							Intent intent = new ImageBrowserActivity.ImageBrowserIntentBuilder(
									FeedbackActivity.this)
									.setImageList(selectedPhotos)
									.setPosition(position).setCanDelete(true)
									.build();
							startActivityForResult(
									intent,
									101);
						}
					}
				});
			}

			return convertView;

		}

	}

}
