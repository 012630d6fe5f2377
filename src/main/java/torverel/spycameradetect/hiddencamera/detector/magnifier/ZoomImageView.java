/*
 * Image view that fits a bitmap to its measured size, then lets the user pinch-zoom and drag it
 * through one shared Matrix. setImageBitmap records the bitmap size, onMeasure builds the fitted,
 * centred matrix, and touch events either pan it (drag) or scale it (ScaleListener), each followed
 * by fixTrans to pull the image back inside the view.
 */
package torverel.spycameradetect.hiddencamera.detector.magnifier;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;

public class ZoomImageView extends AppCompatImageView {
	public float viewWidth;
	public float viewHeight;
	public float offsetX;
	public float offsetY;
	public float imageWidth;
	public float imageHeight;
	public Matrix matrix = new Matrix();
	private float maxZoom;
	/**
	 * Zoom relative to the fitted size: 1 means fitted, and pinching keeps it between 1 and
	 * maxZoom.
	 */
	public float scaleFactor = 1.0f;
	
	private PointF last = new PointF();
	private PointF start = new PointF();
	private static final int NONE = 0;
    private static final int DRAG = 1;
	static final int ZOOM = 2;
	/**
	 * NONE, DRAG or ZOOM; a move event pans only while this is DRAG.
	 */
	public int touchMode;
	
	public ZoomImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setClickable(true);
		
		ScaleGestureDetector scaleDetector = new ScaleGestureDetector(context, new ScaleListener());
		
		matrix.setTranslate(1f, 1f);
		setImageMatrix(matrix);
		setScaleType(ScaleType.MATRIX);
		
		setOnTouchListener(new OnTouchListener() {	
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// The detector sees every event first, so once a pinch starts onScaleBegin
				// switches the mode to ZOOM and move events stop panning.
				scaleDetector.onTouchEvent(event);
				PointF curr = new PointF(event.getX(), event.getY());
	        
				switch (event.getAction()) {
		            case MotionEvent.ACTION_DOWN:
		                last.set(curr);
		                start.set(last);
		                touchMode = DRAG;
		                break;
	
		            case MotionEvent.ACTION_MOVE:
		                if (touchMode == DRAG) {
		                    float deltaX = curr.x - last.x;
		                    float deltaY = curr.y - last.y;
		                    // Along an axis where the zoomed image still fits inside the view, the
		                    // drag delta is dropped and that axis does not move.
		                    float fixTransX = getFixDragTrans(deltaX, viewWidth, imageWidth * scaleFactor);
		                    float fixTransY = getFixDragTrans(deltaY, viewHeight, imageHeight * scaleFactor);
		                    matrix.postTranslate(fixTransX, fixTransY);
		                    fixTrans();
		                    last.set(curr.x, curr.y);
		                }
		                break;
		
		            case MotionEvent.ACTION_UP:
		                touchMode = NONE;
		                break;
	
		            case MotionEvent.ACTION_POINTER_UP:
		                touchMode = NONE;
		                break;
		        }
			
				setImageMatrix(matrix);   
				return true;
			}	
		});
	}
	
	public void setMaxZoom(float f){
		maxZoom = f;
	}
	
	@Override
	public void onMeasure(int w, int h) {
		super.onMeasure(w, h);
		viewWidth = MeasureSpec.getSize(w);
		viewHeight = MeasureSpec.getSize(h);
		//Fit to screen.
		float scale;
		// imageWidth and imageHeight come from setImageBitmap. Example: view 1080x1920, image
		// 640x480 gives scaleX 1.6875 and scaleY 4, so 1.6875 is used and the image fills the
		// width.
		float scaleX = viewWidth / imageWidth;
		float scaleY = viewHeight / imageHeight;
		scale = Math.min(scaleX, scaleY);
		matrix.setScale(scale, scale);
		setImageMatrix(matrix);
		// Every measure rebuilds the matrix from scratch, so any zoom or pan made before is
		// dropped.
		scaleFactor = 1;
		
		// Center the image
		offsetY = viewHeight - (imageHeight * scale);
		// Half the leftover space centres the image: with the example above, offsetY = (1920 -
		// 810) / 2 = 555.
		offsetX = viewWidth - (scale * imageWidth);
		offsetY /= 2;
		offsetX /= 2;

		matrix.postTranslate(offsetX, offsetY);
		setImageMatrix(matrix);
	}
	
	@Override
	public void setImageBitmap(Bitmap bitmap) {
		super.setImageBitmap(bitmap);
		imageWidth = bitmap.getWidth();
		imageHeight =  bitmap.getHeight();
	}	
	
	/**
	 * Reads the current translation and scaled size from the matrix and shifts the image back into
	 * the range that getFixTrans allows.
	 */
	void fixTrans() {
        float[] ff = new float[9];
        matrix.getValues(ff);

        float transX = ff[Matrix.MTRANS_X];
        float transY = ff[Matrix.MTRANS_Y];

        float fixTransX = getFixTrans(transX, viewWidth, imageWidth * ff[Matrix.MSCALE_X]);
        float fixTransY = getFixTrans(transY, viewHeight, imageHeight * ff[Matrix.MSCALE_Y]);

        if (fixTransX != 0 || fixTransY != 0)
            matrix.postTranslate(fixTransX, fixTransY);
    }

    /**
     * Returns the shift that brings trans into range. Content smaller than the view may sit
     * anywhere from 0 to viewSize - contentSize. Content larger must cover the view: with view
     * 1000 and content 1500 the range is -500..0, so trans 100 returns -100.
     */
    float getFixTrans(float trans, float viewSize, float contentSize) {
        float minTrans, maxTrans;

        if (contentSize <= viewSize) {
            minTrans = 0;
            maxTrans = viewSize - contentSize;

        } else {
            minTrans = viewSize - contentSize;
            maxTrans = 0;
        }

        if (trans < minTrans)
            return -trans + minTrans;
        if (trans > maxTrans)
            return -trans + maxTrans;
        return 0;
    }

    float getFixDragTrans(float delta, float viewSize, float contentSize) {
        if (contentSize <= viewSize) {
            return 0;
        }
        return delta;
    }

	/**
	 * maxZoom stays 0 until setMaxZoom is called, and the clamping below depends on it.
	 */
	public class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
		@Override
		public boolean onScaleBegin(ScaleGestureDetector detector) {
	    	touchMode = ZOOM;
	    	return true;
	    }
	    @Override
	    public boolean onScale(ScaleGestureDetector detector) {
	    	float previousScaleFactor = scaleFactor;
	    	// Example: previous 2, gesture 1.8 gives 3.6; with maxZoom 3 this is clamped to 3.
	    	scaleFactor *= detector.getScaleFactor();

			if (scaleFactor > maxZoom) {
                scaleFactor = maxZoom;
            } else if (scaleFactor < 1.0f) {
                scaleFactor = 1.0f;
            }

            // This local shadows the field and holds the ratio to apply to the matrix, here 3 / 2
            // = 1.5, so the matrix reaches the clamped total zoom.
            float scaleFactor = ZoomImageView.this.scaleFactor/previousScaleFactor;

            scaleFactor = Math.min(scaleFactor, maxZoom/previousScaleFactor);
            scaleFactor = Math.max(scaleFactor, 1.0f/previousScaleFactor);
            matrix.postScale(scaleFactor, scaleFactor, detector.getFocusX(), detector.getFocusY());

            fixTrans();
            setImageMatrix(matrix);

	    	return true;
	    }
	}
}
