/*
 * Renders a preview of a TV with coloured light glowing around its edges, or a preset background
 * with a caption, into an off-screen bitmap that is then drawn onto the view's canvas. The view
 * holds a TV image, a topology array of four side flags (left, right, top, bottom) and one
 * pluggable renderer chosen by RendererType. Colour events arrive through
 * onColorChangeRgb/onColorChangeHsv and are applied on a serial background executor. A single lock
 * object is shared by the view and the renderer's background work, and guards the bitmaps, the
 * renderer and its state. Size changes rebuild the bitmaps and pass the new bounds to the
 * renderer, and onDraw lazily creates the off-screen bitmap if it is missing.
 */
package com.ixdario.philipstvapp2.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.Log;

import com.ixdario.philipstvapp2.R;
import com.ixdario.philipstvapp2.ambilight.AmbilightHelper;
import com.ixdario.philipstvapp2.dataclass.Topology;
import com.ixdario.philipstvapp2.services.AppEngine;
import com.ixdario.philipstvapp2.utils.TLog;

import java.util.List;
import java.util.Objects;

/**
 * View that swaps between a side-colour renderer and a preset renderer; colour callbacks switch a
 * preset view back to side colours.
 */
@SuppressWarnings("unused")
public class DynamicAmbilightView extends AmbiImageView implements IColorChangeListener {
	
	private static final String TAG = "DynamicAmbilightView";

	private RendererType rendererType;
	private int tv_id;
	private BitmapFactory.Options tvOptions;

	/**
	 * Vertical position of the TV's top edge as a fraction of the view height, e.g. 0.267 * 600 px
	 * = 160.2 px from the top.
	 */
	private final float tv_curve_ratio = 0.82f;
	private final float tv_y_offset_ratio = 0.267f;

	/**
	 * TV image decoded at the scaled size of tvOptions; both renderers read its width and height,
	 * so it must exist before their initComponents(Rect) runs.
	 */
	Bitmap tv = null;

	// Bitmap used to create the Canvas
	Bitmap mCanvasBitmap = null;

	// The render view used to draw on the mCanvasBitmap
	Canvas mCanvas = null;

	float angleModulation = 0;

	@SuppressWarnings({ "CanBeFinal", "FieldCanBeLocal" })
	private AlPatternRenderer renderer;

	/**
	 * Side flags indexed 0 left, 1 right, 2 top, 3 bottom; the same array object is handed to the
	 * renderer, so setTopology's in-place writes are seen by it.
	 */
	private boolean[] topo = null;

	public DynamicAmbilightView(Context context) {
		super(context);
        // Only this constructor sets pivots and initialises the view itself.
        setPivots(this);
        initView();
	}
	
	public DynamicAmbilightView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public DynamicAmbilightView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	@Override
	protected void getAttrs(Context context, AttributeSet attrs) {
		// Index 0 is read as the reference drawable and index 1 as the TV image; 0 means the
		// attribute was not set.
		TypedArray a = context.getTheme().obtainStyledAttributes(attrs,R.styleable.DynamicAmbilightView, 0, 0);
        try {
        	referenceDrawableId = a.getResourceId(0, 0);
        	tv_id = a.getResourceId(1, 0);
        } finally {
            a.recycle();
        }
	}
	
	@Override
	protected void initView() {
		super.initView();

		TLog.i(TAG, "initView tv_id=" + tv_id + " tvOptions=" + tvOptions);

		// Starts in side-colour mode with left, right and top on and bottom off; the topology must
		// reach the renderer before its first initComponents(Rect), because the deferred build
		// reads topo[2] and topo[3].
		renderer = (rendererType = RendererType.CUSTOM_SIDE_COLORS).create(this);

		topo = new boolean[4];
		topo[0] = topo[1] = topo[2] = true;
		topo[3] = false;
		renderer.initComponents(topo);

		initTvOptions();
	}

	@Override
	@SuppressWarnings("WeakerAccess")
    public void setImageResource(int resId) {
		TLog.i(TAG, "setImageResource " + resId + " bgWidth=" + bgWidth);

		if (bgWidth != 0) {
			if (mBg != null) mBg.recycle();
			mBg = decodeSampledBitmapFromResource(getResources(), resId, bgWidth, bgHeight);
			invalidate();
		} else {
			currImageResourceId = resId;
		}
	}

	/**
	 * Phase for cycleColor, advanced 0.03 per call.
	 */
	private float colorCounter = 0;

	/**
	 * Shared with the renderer's background tasks; every bitmap rebuild, colour update and render
	 * step runs while holding it.
	 */
	private final Object lock = new Object();

	@Override
	public void onColorChangeRgb(final TVSIDE side, final int rgb) {
		if (rendererType == RendererType.PRESET_RENDERER) {
			Log.i(TAG, "onColorChangeRgb");
			setRendererType(RendererType.CUSTOM_SIDE_COLORS);
		}

		// The serial executor applies colour updates one at a time in arrival order; onPostExecute
		// runs on the UI thread, so invalidate is called from there.
		new AsyncTask<Void, Void, Void>() {
			@Override
	        protected Void doInBackground(Void... par) {
				synchronized (lock) {
					try {
						// LEFT maps to 0, RIGHT to 1, TOP to 2 and any other side to 3.
						renderer.updateRgb((side==TVSIDE.LEFT)?0:                   // 0
								((side==TVSIDE.RIGHT)?1:                            // 1
										((side==TVSIDE.TOP)?2:                       // 2
												3)), rgb);                            // 3
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
	            return null;
	        }

	        @Override
	        protected void onPostExecute(Void result) {
	        	try {
	        		synchronized (lock) {
	        			invalidate();
	        		}
	        	} catch (Exception e) {
	        		e.printStackTrace();
				}
	        }
		}.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
	}

	@Override
	public void onColorChangeHsv(final TVSIDE side, final int hsv) {
		if (rendererType == RendererType.PRESET_RENDERER) {
			Log.i(TAG, "onColorChangeHsv");
			setRendererType(RendererType.CUSTOM_SIDE_COLORS);
		}

		new AsyncTask<Void, Void, Void>() {
			@Override
	        protected Void doInBackground(Void... par) {
				synchronized (lock) {
					try {
						renderer.updateHsv((side==TVSIDE.LEFT)?0:       // 0
								((side==TVSIDE.RIGHT)?1:                        // 1
										((side==TVSIDE.TOP)?2:                   // 2
												3)), hsv);                            // 3
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
	            return null;
	        }

	        @Override
	        protected void onPostExecute(Void result) {
	        	try {
	        		synchronized (lock) {
	        			invalidate();
	        		}
	        	} catch (Exception e) {
	        		e.printStackTrace();
				}
	        }
		}.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
	}

    // indices of the sides in the topology array
    private final int TVLEFT = 0;
    private final int TVRIGHT = 1;
    private final int TVTOP = 2;
    private final int TVBOTTOM = 3;

    /**
     * A side is on when its count is above 0; null only logs. The renderer is rebuilt under the
     * lock so it cannot race a background build or a draw.
     */
    public void setTopology(Topology topo) {
		if (topo != null) {
			TLog.i(TAG, "setTopology: topology = " +
					topo.getLeft() + " " +
					topo.getTop() + " " +
					topo.getRight() + " " +
					topo.getBottom());
			this.topo[TVLEFT] = (topo.getLeft() > 0);
			this.topo[TVRIGHT] = (topo.getRight() > 0);
			this.topo[TVTOP] = (topo.getTop() > 0);
			this.topo[TVBOTTOM] = (topo.getBottom() > 0);

			if (renderer != null) {
				synchronized (lock) {
					renderer.initComponents(this.topo);
				}
				invalidate();
			}
		} else {
			TLog.i(TAG, "topology = " + topo);
		}
    }

	/**
	 * Switching cleans up the old renderer, then builds the new one with the current bounds and
	 * topology. A null rendererType means cleanup ran and recycled the TV and canvas bitmaps, so
	 * they are rebuilt first. Any background build queued by initComponents(Rect) waits for this
	 * lock, so it sees the topology set just after it.
	 */
	public void setRendererType(RendererType type) {
		TLog.i(TAG, "setRendererType: curr=" + rendererType + " new=" + type);

		if (type != rendererType) {

			synchronized (lock) {
				if (renderer != null) renderer.cleanUp();

				if (rendererType == null) {
					initTvOptions();

					if (mRect != null) {
						initBitmapResources(
								mRect.width(),
								mRect.height());
					}
				}

				rendererType = type;
				renderer = rendererType.create(this);
				TLog.i(TAG, "setRendererType: create " + renderer);

				if (mRect != null) {
					renderer.initComponents(mRect);
				}
				if (topo != null) {
					renderer.initComponents(topo);
				}
			}

		} else {
			TLog.i(TAG, "setRendererType: equal ");
		}
	}

	public RendererType getRendererType() {
		return rendererType;
	}

	@Override
	public void cleanup() {
		TLog.i(TAG, "cleanup:");

		synchronized (lock) {
			super.cleanup();

			// Cleanup
			if (mCanvasBitmap != null) mCanvasBitmap.recycle();
			if (tv != null) tv.recycle();

			if (renderer != null) renderer.cleanUp();

			mCanvasBitmap = null;
			tv = null;
			mCanvas = null;
			renderer = null;
			rendererType = null;

			TLog.i(TAG, "cleanup done");
		}
	}
	
	private Rect mRect = null;
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		TLog.i(TAG, "onSizeChanged: w=" + w + " h=" + h + " canvasBitmap=" + mCanvas + " tv=" + tv);
		synchronized (lock) {
			if (w > 0 && h > 0) {
				initBitmapResources(w, h);

				if (renderer != null) renderer.initComponents(mRect);
			}
		}
	}
	
	@Override
	protected void onDraw(Canvas canvas) {

		try {
			synchronized (lock) {
				if (mCanvasBitmap == null) {
					Log.i(TAG, "Create new CanvasBitmap");
					mCanvasBitmap = Bitmap.createBitmap(canvas.getWidth(), canvas.getHeight(), Bitmap.Config.ARGB_8888);
					tv = decodeSampledBitmapFromResource(getResources(), tv_id, (int) (tvOptions.outWidth * scaleRatio), (int) (tvOptions.outHeight * scaleRatio));
					mCanvas = new Canvas(mCanvasBitmap);
					mRect = new Rect();
					mRect.set(0, 0, getWidth(), getHeight());
				}
			}

			if (renderer != null) {
				// clear and draw bitmap on canvas
				mCanvas.drawColor(Color.BLACK);
				synchronized (lock) {
					renderer.onRender(mCanvas, null, mRect);
				}
			}
		    canvas.drawBitmap(mCanvasBitmap, matrix, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Three sine waves offset by 2 radians give red, green and blue that drift out of phase as
	 * colorCounter grows; the result carries alpha 0x80.
	 */
	private int cycleColor() {

		int ir = (int)Math.floor(128*(1 + Math.sin(colorCounter)));
		int ig = (int)Math.floor(128*(1 + Math.sin(colorCounter+2)));
		int ib = (int)Math.floor(128*(1 + Math.sin(colorCounter+4)));

		colorCounter += 0.03;

		return 0x80000000 | (ir << 16) | (ig << 8) | ib;
	}

	// reads only the bounds of the TV image
	private void initTvOptions() {
		// With tv_id of 0 nothing is decoded and tvOptions stays as before.
		if (tv_id != 0) {
			tvOptions = new BitmapFactory.Options();
			tvOptions.inMutable = true;
			tvOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
			// Only outWidth and outHeight are filled, with no pixels, so the TV image can later be
			// decoded at a scaled size.
			tvOptions.inJustDecodeBounds = true;
			BitmapFactory.decodeResource(getResources(), tv_id, tvOptions);
		}
	}

	private void initBitmapResources(int w, int h) {
		// Old bitmaps are recycled before they are replaced, so callers must hold the lock or
		// otherwise keep renderers from drawing them meanwhile.
		if (w >= 0 && h >= 0) {
			if (mCanvasBitmap != null) mCanvasBitmap.recycle();
			if (tv != null) tv.recycle();

			mCanvasBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
			tv = decodeSampledBitmapFromResource(getResources(), tv_id, (int) (tvOptions.outWidth * scaleRatio), (int) (tvOptions.outHeight * scaleRatio));
			mCanvas = new Canvas(mCanvasBitmap);
			mRect = new Rect(0, 0, w, h);

			// Decodes the background deferred by setImageResource, now that the view size is
			// known.
			if (currImageResourceId != 0) {
				if (mBg != null) mBg.recycle();
				mBg = decodeSampledBitmapFromResource(getResources(), currImageResourceId, w, h);
			}
		}
	}

	/**
	 * Each constant builds its own renderer; getIntId returns 0 and 1, matching the declaration
	 * order.
	 */
	public enum RendererType {
        CUSTOM_SIDE_COLORS {
            AlPatternRenderer create(DynamicAmbilightView view) {return new CustomSideColors(view);}
            int getIntId() {return 0;}
        },
        PRESET_RENDERER {
            AlPatternRenderer create(DynamicAmbilightView view) {return new PresetRenderer(view);}
            int getIntId() {return 1;}
        }
        ;
        
        /**
         * Maps a stored index back to a type; out-of-range values, e.g. -1 or 5, fall back to
         * CUSTOM_SIDE_COLORS.
         */
        static RendererType getRendererType(int val) {
            if (val >= 0 && val < RendererType.values().length) {
                return RendererType.values()[val];
            } else {
                return RendererType.CUSTOM_SIDE_COLORS;
            }
        }
        
        /**
         * Highest valid index, 1 with the two constants.
         */
        static int getMaxRenderer () {
            return RendererType.values().length-1;
        }
        
        abstract AlPatternRenderer create(DynamicAmbilightView view);
        abstract int getIntId();
    }
	
	/**
	 * Contract shared by both renderers: they receive bounds and topology, then onRender draws
	 * into the view's off-screen canvas.
	 */
	private interface AlPatternRenderer {
		void initComponents(Rect r);
		void initComponents(boolean[] topo);
		void onRender(Canvas canvas, float[] points, Rect r);
		void updateRgb(int side, int rgb);
		void updateHsv(int side, int hsv);
		void update();
		void cleanUp();
    }
	
	/**
	 * Shows the view's background bitmap with a caption naming the current preset below the TV.
	 */
	public static class PresetRenderer implements AlPatternRenderer {
		private com.ixdario.philipstvapp2.widgets.DynamicAmbilightView view;
		
		private String text = "";
		private float text_x = 0;
		private float text_y = 0;
		private Paint textPaint = null;

		private Paint bgPaint = null;
		
		private int bHeight = 0;
		/**
		 * Set once the text and paints are built; onRender draws nothing until then.
		 */
		private boolean x_fixed = false;
		
		private int mH = 0;
		private int mW = 0;
		
		public PresetRenderer(com.ixdario.philipstvapp2.widgets.DynamicAmbilightView v) {
			view = v;
		}

		@Override
		public void initComponents(boolean[] topo) {
		}

		void initComponents2() {
		}

		@Override
		public void cleanUp() {
			TLog.i(TAG, "PresetRenderer cleanup");
			x_fixed = false;
		}

		@Override
		public void initComponents(Rect r) {
			TLog.i(TAG, "PresetRenderer initComponents");

			mH = r.height();
			mW = r.width();
			bHeight = r.height()/2;

			AmbilightHelper helper = AppEngine.getInstance().getAmbilightHelper();

			try {
				int nodeid = helper.getCurrentActiveNode();
				if (nodeid <= AmbilightHelper.AMBILIGHT_FOLLOW_MODES.FOLLOW_COLOR.ordinal()) {
					List<String> modes = helper.getModeData();
					text = helper.getCurrentMode();
                    text = modes.get(helper.getCurrentPresetValue(helper.getCurrentActiveNode()));
				}

                TLog.i(TAG, "initComponents:  text = " + text);

			} catch (Exception e) {
				e.printStackTrace();
			}

			Rect bounds = new Rect();
			
			textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
			textPaint.setColor(Color.WHITE);
			textPaint.setAlpha(128);
			textPaint.setTextSize(px(16));
			textPaint.setTextAlign(Paint.Align.LEFT);
			textPaint.getTextBounds(text, 0, text.length(), bounds);

			TLog.i(TAG, "initComponents:  bounds x =" + bounds.width() + " bounds y =" + bounds.height());

			// Centres the text horizontally, e.g. width 720 and text 200 wide with left 2 gives
			// 360 - 100 - 2 = 258.
			text_x = (mW/2) - (bounds.width()/2) - bounds.left;

			// Places the baseline under the TV: TV top plus TV height plus the text's height and
			// descent, so view.tv must already be decoded.
			text_y = mH * view.tv_y_offset_ratio + view.tv.getHeight() + (bounds.height() + bounds.bottom);

			TLog.i(TAG, "initComponents:  text_x =" + text_x + " text_y ="+text_y);

			bgPaint = new Paint();
			bgPaint.setAntiAlias(true);
			bgPaint.setDither(true);
			bgPaint.setFilterBitmap(false);

			x_fixed = true;

			TLog.i(TAG, "setup paint constraints:  " +
					"height=" + r.height() +
					" width=" + mW + " bHeight=" + bHeight);
		}
		
		@SuppressWarnings("SameParameterValue")
		private int px(float value) {
			return Math.round(value * view.getResources().getDisplayMetrics().density);
		}


		@Override
		public void onRender(Canvas canvas, float[] buffer, Rect rect) {
			if (x_fixed) {
				canvas.drawBitmap(view.mBg, 0, 0, bgPaint);
				canvas.drawText(text, text_x, text_y, textPaint);
			}
		}

		@Override
		public void update() {
		}

		@Override
		public void updateRgb(int side, int color) {
		}

		@Override
		public void updateHsv(int side, int color) {}
	}
	
	/**
	 * Draws a radial glow for each enabled side around the TV: one spot each on left and right,
	 * three on top, two on bottom. The glows are built as bitmaps, combined with LIGHTEN on an
	 * off-screen bitmap, and the TV image is drawn over them last.
	 */
	public static class CustomSideColors implements AlPatternRenderer {
		private com.ixdario.philipstvapp2.widgets.DynamicAmbilightView view;

		private Paint pixPaint;
		private Paint fgPaint;

		private Bitmap pixBitmap;
		private Canvas pixCanvas;
		private Matrix matrix;

		private float tvWidth;
		private float tvHeight;

		private float[] ptsLeft;
		private float[] ptsTop;
		private float[] ptsRight;
		private float[] ptsBot;

		private Bitmap[] bmLeft;
		private Bitmap[] bmRight;
		private Bitmap[] bmTop;
		private Bitmap[] bmBot;

		/**
		 * Glow radius, 0.9 of the TV height; spot bitmaps are 2.2 radii wide, e.g. TV height 100
		 * gives radius 90 and spot size 198.
		 */
		private float radius;

		private GradientDrawable pixLeftGradient;
		private GradientDrawable pixRightGradient;
		private GradientDrawable pixTopGradient;
		private GradientDrawable pixBotGradient;

		private int[] leftColors;
		private int[] rightColors;
		private int[] topColors;
		private int[] botColors;

		private int numLeftPix;
		private int numRightPix;
		private int numTopPix;
		private int numBotPix;

		private float psize;

		private int bHeight = 0;
		/**
		 * True once the spot bitmaps exist; onRender and updateRgb do nothing until then, and
		 * initComponents2 runs only while it is false.
		 */
		private boolean x_fixed = false;

		private int mH = 0;
		private int mW = 0;

		private boolean[] topo;

		public CustomSideColors(com.ixdario.philipstvapp2.widgets.DynamicAmbilightView v) {
			view = v;
        }

		@Override
		public void cleanUp() {
			TLog.i(TAG, "CustomSideColors cleanUp");

			if (pixBitmap != null) pixBitmap.recycle();
			if (bmLeft != null) {
				for (int i = 0; i < bmLeft.length; i++) {
					bmLeft[i].recycle();
					bmRight[i].recycle();
				}
			}
			if (bmTop != null) {
				for (int i = 0; i < numTopPix; i++) {
					bmTop[i].recycle();
				}
			}
			if (bmBot != null) {
				for (int i = 0; i < numBotPix; i++) {
					bmBot[i].recycle();
				}
			}

			x_fixed = false;
		}

		@Override
		public void initComponents(Rect r) {
			TLog.i(TAG, "CustomSideColors initComponents " + r);

			mH = r.height();
			mW = r.width();
			bHeight = r.height() / 2;
			tvWidth = view.tv.getWidth();
			// Radius of a light spot
			radius = (tvHeight = view.tv.getHeight()) * 0.9f;

			TLog.i(TAG, "setup paint constraints:  " +
					"height=" + r.height() +
					" width=" + mW + " bHeight=" + bHeight +
					" tvHeight=" + tvHeight + " tvWidth=" + tvWidth + " nx=" + numTopPix + " r=" + radius);

			if (x_fixed) cleanUp();

			new AsyncTask<Void, Void, Void>() {

				@Override
				protected Void doInBackground(Void... par) {
					synchronized (view.lock) {
						try {
							initComponents2();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					return null;
				}

				@Override
				protected void onPostExecute(Void result) {
					try {
						synchronized (view.lock) {
							view.invalidate();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
		}
		
		@Override
		public void initComponents(boolean[] topo) {
			this.topo = topo;
			// Left and right spot counts both follow the left flag; the right flag is used only to
			// carry over the right colour below.
			numLeftPix = numRightPix = this.topo[0]?1:0;

			TLog.i(TAG, "topo = " + this.topo[0] + " " + this.topo[1] + " " + this.topo[2] + " " + this.topo[3]);

			// Once built, the current first colours of enabled sides are saved and re-applied
			// after the synchronous rebuild, since initComponents2 resets all colours to black.
			if (x_fixed) {
				int left = (this.topo[0] && (leftColors != null))?leftColors[0]:0;
				int right = (this.topo[1] && (rightColors != null))?rightColors[0]:0;
				int top = (this.topo[2] && (topColors != null))?topColors[0]:0;
				int bot = (this.topo[3] && (botColors != null))?botColors[0]:0;

				cleanUp();
				initComponents2();

				updateRgb(0, left);
				updateRgb(1, right);
				updateRgb(2, top);
				updateRgb(3, bot);
			}
		}


		void initComponents2() {
			// Runs only when bounds are known (bHeight non-zero) and nothing is built yet; topo
			// must be set because the top and bottom counts come from it.
			if (bHeight != 0 && !x_fixed) {
				numTopPix = topo[2]?3:0;
				Log.i(TAG, "numTopPix = " + numTopPix);
				numBotPix = topo[3]?2:0;

				// Left and right TV edges, e.g. width 720 and TV width 400 give 160 and 560.
				float pLx = (mW/2) - tvWidth / 2;
				float pRx = (mW/2) + tvWidth / 2;
				// Half the TV height; adding the TV top places the side spots at the TV's vertical
				// middle.
				float pLy = tvHeight/2;

				float pTy = mH * view.tv_y_offset_ratio;
				float pBy = mH * view.tv_y_offset_ratio + tvHeight;

				//noinspection SuspiciousNameCombination
				pixBitmap = Bitmap.createBitmap(mW, mH, Bitmap.Config.ARGB_8888);
				pixCanvas = new Canvas(pixBitmap);


				matrix = new Matrix();

				// LIGHTEN keeps the brighter value of overlapping glows instead of stacking them.
				PorterDuff.Mode mode = PorterDuff.Mode.LIGHTEN;
				PorterDuffXfermode xfermode = new PorterDuffXfermode(mode);

				psize = radius * 2.2f;

				//
				// Set up PixGradients
				//
				if (numLeftPix != 0) {
					ptsLeft = new float[numLeftPix*2];
					ptsRight = new float[numRightPix*2];

					pixLeftGradient = new GradientDrawable();
					pixRightGradient = new GradientDrawable();


					bmLeft = new Bitmap[numLeftPix];
					bmRight = new Bitmap[numRightPix];


					// A radial gradient as large as the oval runs from the centre colour out to
					// the transparent edge colour.
					pixLeftGradient.setGradientType(GradientDrawable.RADIAL_GRADIENT);
					pixLeftGradient.setDither(true);
					pixLeftGradient.setShape(GradientDrawable.OVAL);
					pixLeftGradient.setGradientRadius(psize / 2);
					pixLeftGradient.setSize((int)psize, (int)psize);

					setGradientDrawableColor(pixLeftGradient, leftColors);

					pixRightGradient = new GradientDrawable();
					pixRightGradient.setGradientType(GradientDrawable.RADIAL_GRADIENT);
					pixRightGradient.setDither(true);
					pixRightGradient.setShape(GradientDrawable.OVAL);
					pixRightGradient.setGradientRadius(psize / 2);
					pixRightGradient.setSize((int)psize, (int)psize);

					setGradientDrawableColor(pixRightGradient, rightColors);
				}

				if (numTopPix != 0) {
					ptsTop = new float[numTopPix*2];

					pixTopGradient = new GradientDrawable();


					bmTop = new Bitmap[numTopPix];

					pixTopGradient = new GradientDrawable();
					pixTopGradient.setGradientType(GradientDrawable.RADIAL_GRADIENT);
					pixTopGradient.setDither(true);
					pixTopGradient.setShape(GradientDrawable.OVAL);
					pixTopGradient.setGradientRadius(psize / 2);
					pixTopGradient.setSize((int)psize, (int)psize);

					setGradientDrawableColor(pixTopGradient, topColors);
				}

				if (numBotPix != 0) {
					ptsBot = new float[numBotPix*2];

					pixBotGradient = new GradientDrawable();


					bmBot = new Bitmap[numBotPix];

					pixBotGradient = new GradientDrawable();
					pixBotGradient.setGradientType(GradientDrawable.RADIAL_GRADIENT);
					pixBotGradient.setDither(true);
					pixBotGradient.setShape(GradientDrawable.OVAL);
					pixBotGradient.setGradientRadius(psize / 2);
					pixBotGradient.setSize((int)psize, (int)psize);

					setGradientDrawableColor(pixBotGradient, botColors);
				}

				pixPaint = new Paint();
				pixPaint.setDither(true);
				pixPaint.setFilterBitmap(false);
				pixPaint.setXfermode(xfermode);

				fgPaint = new Paint();
				fgPaint.setDither(true);
				fgPaint.setFilterBitmap(false);

				// Each side starts as opaque black fading to transparent; updateRgb later replaces
				// the RGB part.
				leftColors = new int[]{0xFF000000, 0x00000000};
				rightColors = new int[]{0xFF000000, 0x00000000};
				topColors = new int[]{0xFF000000, 0x00000000};
				botColors = new int[]{0xFF000000, 0x00000000};

				for (int i=0;i<numLeftPix;i++) {
					ptsLeft[i*2] = pLx + 0;
					ptsRight[i*2] = pRx - 0;
					ptsLeft[i*2+1] = ptsRight[i*2+1] = pLy + pTy;

					bmLeft[i] = convertToBitmap(pixLeftGradient, (int)psize, (int)psize);
					bmRight[i] = convertToBitmap(pixRightGradient, (int)psize, (int)psize);
				}
				Log.i(TAG, " pLx=" + pLx + " pRx=" + pRx);

				// Top spots sit at the quarter points of the TV width, e.g. left edge 160 and
				// width 400 give x = 260, 360, 460.
				float deltaTop = tvWidth/4;


				for (int j=0;j<numTopPix;j++) {
					ptsTop[j*2] = pLx + (j+1)*deltaTop;
					ptsTop[j*2+1] = pTy + 0;
					Log.i(TAG, "Top px[" + j + "]=" + ptsTop[j*2] + " py[" + j + "]=" + ptsTop[j*2+1]);

					bmTop[j] = convertToBitmap(pixTopGradient, (int)psize, (int)psize);
				}

				// Bottom spots sit at the thirds, e.g. x = 293.3 and 426.7 for the same TV.
				float deltaBot = tvWidth/3;

				for (int j=0;j<numBotPix;j++) {
					ptsBot[j*2] = pLx + (j+1)*deltaBot;
					ptsBot[j*2+1] = pBy - 0;
					Log.i(TAG, "Bot px[" + j + "]=" + ptsBot[j*2] );

					bmBot[j] = convertToBitmap(pixBotGradient, (int)psize, (int)psize);
				}

				x_fixed = true;
			}
		}
		
		@Override
		public void updateRgb(int side, int color) {
			if (x_fixed) {

                TLog.i(TAG, "side=" + side + " rgb=" + ((color >> 16) & 0x000000FF) + " " + ((color >> 8) & 0x000000FF) + " " + (color & 0x000000FF));

                if (side == 0/*TVLEFT*/ && numLeftPix != 0) {                  // LEFT
					leftColors[0] = 0xFF000000 | (color & 0x00FFFFFF);
					leftColors[1] = 0x00000000 | (color & 0x00FFFFFF);

					setGradientDrawableColor(pixLeftGradient, leftColors);

					for (int i=0;i<numLeftPix;i++) {
						bmLeft[i].recycle();
						bmLeft[i] = convertToBitmap(pixLeftGradient, (int)psize, (int)psize);
					}
				} else if (side == 1/*TVRIGHT*/ && numRightPix != 0) {         // RIGHT
					rightColors[0] = 0xFF000000 | (color & 0x00FFFFFF);
					rightColors[1] = 0x00000000 | (color & 0x00FFFFFF);

					setGradientDrawableColor(pixRightGradient, rightColors);

					for (int i=0;i<numRightPix;i++) {
						bmRight[i].recycle();
						bmRight[i] = convertToBitmap(pixRightGradient, (int)psize, (int)psize);
					}
				} else if (side == 2/*TVTOP*/ && numTopPix != 0) {            // TOP
					topColors[0] = 0xFF000000 | (color & 0x00FFFFFF);
					topColors[1] = 0x00000000 | (color & 0x00FFFFFF);

					setGradientDrawableColor(pixTopGradient, topColors);

					for (int i=0;i<numTopPix;i++) {
						bmTop[i].recycle();
						bmTop[i] = convertToBitmap(pixTopGradient, (int) psize, (int) psize);
					}
				} else if (side == 3/*TVBOTTOM*/ && numBotPix != 0) {         // BOTTOM
					botColors[0] = 0xFF000000 | (color & 0x00FFFFFF);
					botColors[1] = 0x00000000 | (color & 0x00FFFFFF);

					setGradientDrawableColor(pixBotGradient, botColors);

					for (int i=0;i<numBotPix;i++) {
						bmBot[i].recycle();
						bmBot[i] = convertToBitmap(pixBotGradient, (int) psize, (int) psize);
					}
				}
			}
		}

		@Override
		public void updateHsv(int side, int color) {
			float[] hsv = new float[3];

			hsv[0] = (((color >> 16) & 0x000000FF) * 360 / 255);
			hsv[1] = (((color >> 8) & 0x000000FF) / 255f);
			hsv[2] = ((color & 0x000000FF) / 255f);

			updateRgb(side, Color.HSVToColor(hsv));
		}

		/**
		 * Sets the drawable's bounds to the full bitmap before drawing, so the shared gradient can
		 * be rendered at any size.
		 */
		static Bitmap convertToBitmap(GradientDrawable drawable, int WIDTH, int HEIGHT) {
		    Bitmap mutableBitmap = Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888);
		    Canvas canvas = new Canvas(mutableBitmap);
		    drawable.setBounds(0, 0, WIDTH, HEIGHT);
		    drawable.draw(canvas);

		    return mutableBitmap;
		}

		@Override
		public void onRender(Canvas canvas, float[] buffer, Rect r) {
			if (x_fixed) {

				pixCanvas.drawColor(0, PorterDuff.Mode.CLEAR);

				for (int i=0;i<numBotPix;i++) {
					pixCanvas.drawBitmap(bmBot[i], ptsBot[i*2] - psize/2, ptsBot[i*2+1]- psize/2 + radius/4, pixPaint);
				}

				for (int i=0;i<numLeftPix;i++) {
					pixCanvas.drawBitmap(bmLeft[i], ptsLeft[i*2] - psize/2, ptsLeft[i*2+1] - psize/2, pixPaint);
					pixCanvas.drawBitmap(bmRight[i], ptsRight[i*2] - psize/2, ptsRight[i*2+1] - psize/2, pixPaint);
				}

				for (int i=0;i<numTopPix;i++) {
					pixCanvas.drawBitmap(bmTop[i], ptsTop[i*2] - psize/2, ptsTop[i*2+1] - psize/2 + radius/4, pixPaint);
				}

				pixCanvas.drawBitmap(view.tv, (mW/2) - tvWidth/2, mH * view.tv_y_offset_ratio, fgPaint);

				canvas.drawBitmap(pixBitmap, matrix, null);
			}
		}

		@Override
		public void update() {
		}

		// GradientDrawable.setColors(...) needs API 16
		@SuppressWarnings("deprecation")
		private static void setGradientDrawableColor (GradientDrawable drawable, int[] colors) {
			if (Build.VERSION.SDK_INT >= 16) {
				drawable.setColors(colors);
			} else {
				// Below API 16 only a solid centre colour is set, so the glow has no fade.
				drawable.setColor(colors[0]);
			}
		}
	}
}
