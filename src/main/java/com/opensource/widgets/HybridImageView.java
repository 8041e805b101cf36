package com.opensource.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;

import com.android.volley.NetworkResponse;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;

import com.ixdario.philipstvapp2.R;
import com.ixdario.philipstvapp2.TVEngine.Utils.TLog;

import java.net.HttpURLConnection;

public class HybridImageView extends ImageView {
	public static final String LOG_TAG = HybridImageView.class.getSimpleName();

	public String imageUrl;
	public int defaultImageResId;
	public int errorImageResId;
	public ImageLoader imageLoader;
	public ImageLoader.ImageContainer currentRequest, previousRequest;
	public ImageResponseListener responseListener;
	public Bitmap errorImageBitmap = null;
	public boolean roundedRect = false;

	public HybridImageView(Context context) {
		this(context, null);
	}

	public HybridImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	public HybridImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Method to check if recycled bitmap is being drawn. This method can be
	 * invoked from any of the onDraw or draw methods.
	 */
	public final void resetIfRecycled() {
		// Drawing a recycled bitmap makes Canvas throw, so the default image is swapped in before
		// any draw pass.
		Drawable drawable = getDrawable();
		if (drawable instanceof BitmapDrawable) {
			Bitmap b = ((BitmapDrawable) drawable).getBitmap();
			if (b != null && b.isRecycled()) {
				resetToDefaultImage();
			}
		}
	}

	public void resetToDefaultImage() {
		// A resource id of 0 means no default is set, so the view is cleared instead.
		if (defaultImageResId != 0) {
			setImageResource(defaultImageResId);
		} else {
			setImageBitmap(null);
		}
	}

	@Override
	public void dispatchDraw(Canvas canvas) {
		resetIfRecycled();
		super.dispatchDraw(canvas);
	}

	@Override
	public void draw(Canvas canvas) {
		resetIfRecycled();
		super.draw(canvas);
	}

	@Override
	public void drawableStateChanged() {
		super.drawableStateChanged();
		// Redraws after a state change, so the recycled check in the draw methods runs again.
		invalidate();
	}

	public void setImageUrl(String url, ImageLoader imageLoader) {
		imageUrl = url;
		this.imageLoader = imageLoader;
		// The URL has potentially changed. See if we need to load it.
		if (this.imageLoader != null) {
			// With a loader, loading is deferred to updateImage. Without one, the image is reset
			// only if a request was in flight.
			updateImage(false);
		} else {
			// Clear out the image view.
			if (currentRequest != null) {
				currentRequest.cancelRequest();
				currentRequest = null;
				if (previousRequest != null) {
					previousRequest.cancelRequest();
					previousRequest = null;
				}
				resetToDefaultImage();
			}
		}
	}

	public int getDefaultImageResId() {
		return defaultImageResId;
	}

	/**
	 * Loads the image for the view if it is not loaded yet.
	 * @param isInLayoutPass 
	 * 				Whether the call is received during a layout pass, in which case the size
	 * 				of the view may not be final yet.
	 */
	public final void updateImage(boolean isInLayoutPass) {
		int width = getWidth();
		int height = getHeight();
		// True only when both dimensions are wrap_content. A zero-size view is skipped unless this
		// holds.
		boolean isFullLayout = this.getLayoutParams() != null
                && this.getLayoutParams().height == LayoutParams.WRAP_CONTENT
                && this.getLayoutParams().width == LayoutParams.WRAP_CONTENT;
 
		// This handles the case where the view size is wrap_content.
		// In that case the width and height will be 0, but we still need to display
		// the image.
		if (width == 0 && height == 0 && !isFullLayout) {
		    return;
		}
		
		// if the URL to be loaded in this view is empty, cancel any old requests and clear the
        // currently loaded image.  
		if (TextUtils.isEmpty(imageUrl)) {
			if (currentRequest != null) {
				currentRequest.cancelRequest();
				currentRequest = null;
				if (previousRequest != null) {
					previousRequest.cancelRequest();
					previousRequest = null;
				}
			}
			resetToDefaultImage();
			return;
		}
		
		// If we have an old request in flight, cancel if different as we have new request.
		if (currentRequest != null && currentRequest.getRequestUrl() != null) {
			if (currentRequest.getRequestUrl().equals(imageUrl.replace(" ", "%20"))) {
				// if the request is from the same URL, return.
				return;
			} else {
				// if there is a pre-existing request, cancel it.
				currentRequest.cancelRequest();
				if (previousRequest != null) {
					previousRequest.cancelRequest();
					previousRequest = null;
				}
				resetToDefaultImage();
			}
		}

		currentRequest = fetchImage(imageUrl, isInLayoutPass);
	}

	public final ImageLoader.ImageContainer fetchImage(String url, boolean isInLayoutPass) {			
		TLog.i(LOG_TAG, "fetchImage() ==>isInLayoutPass: " + isInLayoutPass);
		
		// Only spaces are percent-encoded. Every other character is passed through as given.
		url = url.replace(" ", "%20");
		TLog.d(LOG_TAG, "fetching image for new url: " + url);
		// cancel any pending requests for the old URL.
		if (responseListener != null)
			responseListener.shouldDisplay = false;
		// fetch a request from the imageLoader.
		responseListener = new ImageResponseListener();
		responseListener.mIsInLayoutPass = isInLayoutPass;
		responseListener.shouldDisplay = true;
		return imageLoader.get(url, responseListener,
				getResources().getDimensionPixelSize(R.dimen.image_sampling_width), getResources().getDimensionPixelSize(R.dimen.image_sampling_height), ScaleType.CENTER_INSIDE);
	}

	public class ImageResponseListener implements ImageLoader.ImageListener {
		public boolean shouldDisplay = false;
		public boolean mIsInLayoutPass = false;
		public boolean mOnResponseSucceed = false;
		@Override
		public void onErrorResponse(VolleyError error) {
			TLog.w(LOG_TAG, "error: " + error.getMessage());
			if(shouldDisplay){
				NetworkResponse networkNewResponse = error.networkResponse;
	            // The follow-up fetch happens at most once, because previousRequest must still be
	            // null. If the follow-up itself fails, the error image is shown.
	            if (previousRequest == null && networkNewResponse != null && networkNewResponse.statusCode == HttpURLConnection.HTTP_OK && networkNewResponse.headers.containsKey("X-Object-Meta-Location")) {
	                // Load the image from the location given in the response headers
	                String imageLocation = networkNewResponse.headers.get("X-Object-Meta-Location");
	                if (!TextUtils.isEmpty(imageLocation)) {
	                	TLog.i(LOG_TAG, "Calling fetchImage");
	                    // fetchImage turns off this listener's shouldDisplay, so only the new
	                    // listener can update the view from here on.
	                    previousRequest = fetchImage(imageLocation, mIsInLayoutPass);
	                } else {
	                    // The error resource takes precedence over errorImageBitmap. If neither is
	                    // set, the current image stays.
	                    if (errorImageResId != 0) {
	                        setImageResource(errorImageResId);
	                    } else if (errorImageBitmap != null) {
	                        setImageBitmap(errorImageBitmap);
	                    }
	                }
	            } else {	            	
	            	if (errorImageResId != 0) {
	                    setImageResource(errorImageResId);
	                } else if (errorImageBitmap != null) {
	                    setImageBitmap(errorImageBitmap);
	                }
	            }
			}
		}
		
		public void onResponse(final ImageLoader.ImageContainer response, final boolean isImmediate) {
			final String METHOD_NAME = "onResponse()==> ";
			TLog.d(LOG_TAG, METHOD_NAME + "is Immediate: " + isImmediate + " set to UI: " + shouldDisplay);
			TLog.v(LOG_TAG, METHOD_NAME + "mIsInLayoutPass: " + mIsInLayoutPass);
			TLog.v(LOG_TAG, METHOD_NAME + "URL: "+response.getRequestUrl());
			
			if(response.getBitmap() == null) {
				// Once one response has carried a bitmap, later responses without one are ignored
				// instead of clearing it.
				if (mOnResponseSucceed) {
					TLog.e(LOG_TAG, METHOD_NAME + "BitMap is NULL ,ignore");
					return;
				}
				TLog.e(LOG_TAG, METHOD_NAME + "BitMap is NULL ,failed");
			} else {
				TLog.v(LOG_TAG, METHOD_NAME + "Get BitMap");
				mOnResponseSucceed = true;
			}
			if (shouldDisplay) {
				// An immediate empty result during layout is re-posted to run after layout. The
				// rerun passes false for isImmediate, so it cannot be posted again.
				if (isImmediate && mIsInLayoutPass && !mOnResponseSucceed) {
					post(new Runnable() {
						@Override
						public void run() {
							onResponse(response, false);
						}
					});
					TLog.w(LOG_TAG, METHOD_NAME + "response again");
					return;
				}
				if (response.getBitmap() != null) {
					if (roundedRect) {
						Bitmap image = response.getBitmap();
						Bitmap rounded = Bitmap.createBitmap(image.getWidth(), image.getHeight(), Bitmap.Config.ARGB_8888);
						Canvas canvas = new Canvas(rounded);
						Paint p = new Paint();
						Rect rect = new Rect(0, 0, image.getWidth(), image.getHeight());
						RectF rectF = new RectF(rect);

						// The corner radius is half of the content_card_corner_radius dimension.
						float radius = getResources().getDimension(R.dimen.content_card_corner_radius) / 2;
						
						//Draw background
						p.setAntiAlias(true);
						canvas.drawARGB(0, 0, 0, 0);
						p.setColor(0xFF424242);
						// Only this shape's alpha matters. Under SRC_IN, the image is kept where
						// the shape is opaque, so the corners end up transparent whatever the mask
						// color.
						canvas.drawRoundRect(rectF, radius, radius,p);
						
						//Draw image
						p.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
						canvas.drawBitmap(image, rect, rect, p);
						setImageBitmap(rounded);
						
					} else {
						setImageBitmap(response.getBitmap());
					}
				} else {
					TLog.e(LOG_TAG, "onresponse: getBitmap is NULL");
					resetToDefaultImage();
				}
			}
		}
	}

	@Override
	public void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);

		if (imageLoader != null) {
			// Each layout pass re-checks the image, since the size needed by updateImage may only
			// now be known.
			updateImage(true);
		}
	}

	@Override
	public void onDetachedFromWindow() {
		// The image is cleared only if a request was in flight.
		if (currentRequest != null) {
			currentRequest.cancelRequest();
			setImageBitmap(null);
			currentRequest = null;
			if (previousRequest != null) {
				previousRequest.cancelRequest();
				previousRequest = null;
			}
		}

		super.onDetachedFromWindow();
	}
	
	@Override
	public void onDraw(Canvas canvas) {
		resetIfRecycled();
		super.onDraw(canvas);
	}

	public void setDefaultImageResId(int defaultImage) {
		defaultImageResId = defaultImage;
	}

	public void setErrorImageResId(int errorImage) {
		errorImageResId = errorImage;
	}
	
	public void setErrorImageBitmap(Bitmap errorImageBitmap) {
		this.errorImageBitmap = errorImageBitmap;
	}
	
	public void setRoundedRectImage (boolean isRoundedRect) {
		roundedRect = isRoundedRect;
	}
}
