/*
 * Shows the live camera preview on a SurfaceView, adjusts pinch zoom and the display rotation, and
 * freezes a single frame as a bitmap on request. The surface callbacks drive the camera: creation
 * sets NV21 output, the orientation and the display holder, and a size change picks the preview
 * size, clamps and applies zoom, sets focus and starts the preview. capture_view only sets a flag;
 * the next preview frame is turned into a rotated bitmap and passed to the MagnifierCam, which
 * must be set through set_main_activity first. Zoom gestures go to MagnifierCam.set_zoom, while
 * zoom, zoomBase and maxZoom are shared between the gesture listener and the surface code.
 */
package torverel.spycameradetect.hiddencamera.detector.magnifier;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Toast;

import torverel.spycameradetect.hiddencamera.detector.R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.List;

public class CameraView extends SurfaceView implements SurfaceHolder.Callback {

    public Camera camera;
    /**
     * Zoom level at the start of the current pinch; onScale adds to it.
     */
    public int zoomBase = 24;
    public int previewHeight = 480;
    /**
     * Cached by setCamera and used to clamp pinch zoom; 0 when zoom is unsupported, which pins the
     * gesture result to 0.
     */
    public int maxZoom = 0;
    public SurfaceHolder m_holder;
    public MagnifierCam magnifier;
    /**
     * Last constructed view; the static bitmap converter uses its context for out-of-memory
     * toasts.
     */
    public static CameraView instance;
    public Context context;
    /**
     * One-shot flag, read and cleared by the preview callback.
     */
    public boolean captureRequested = false;

    public List<Camera.Size> supportedSizes;

    public float pinchScale = 1f;
    public ScaleGestureDetector scaleDetector;


    //On ScreenRotate
    public int viewRotation = 90;
    /**
     * Defaults for the preview size until surfaceChanged supplies the real surface size.
     */
    public int previewWidth = 800;
    public int zoom = 24;


    public CameraView(Context context, AttributeSet attrs) {
        super(context, attrs);

        instance = this;

        scaleDetector = new ScaleGestureDetector(context, new ZoomScaleListener());
        setOnTouchListener(new TouchHandler());

        this.context = context;

        m_holder = getHolder();
        m_holder.addCallback(this);
    }

    /**
     * Stores the camera and caches its maximum zoom; a null camera leaves maxZoom at its old
     * value.
     */
    public void setCamera(Camera cam) {
        camera = cam;
        requestLayout();

        if(camera != null) {
            Camera.Parameters cParam = camera.getParameters();
            if(cParam.isZoomSupported()) {
                this.maxZoom = cParam.getMaxZoom();
            } else {
                maxZoom = 0;
            }
        }
    }

    /**
     * The frame itself is taken later, in previewCallback, which needs register_view_callback to
     * have run.
     */
    public void capture_view() {
        captureRequested = true;
    }


    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {


        // Saved so that rotate_view can later pick the preview size again for the same surface.
        previewWidth = width;
        previewHeight = height ;
        process_for_camera_on_surface_changed();
    }


    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        process_for_camera_on_surface_created();
    }


    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Only stops the preview; the camera object is kept and is not released here.
        if (camera != null) {
            camera.stopPreview();
        }
    }


    public void register_view_callback() {
        camera.setPreviewCallback(previewCallback);
    }

    /**
     * Picks the largest supported preview size: a size is taken when it is taller than the best so
     * far, or, failing that, wider. For example, 800x600 then 1024x600 gives 800x600 first and
     * then 1024x600 by width.
     */
    public void set_view_size_to_max_(int targetWidth, int targetHeight) {

        if(camera == null)  return;

        supportedSizes = camera.getParameters().getSupportedPreviewSizes();
        Camera.Parameters cameraParam = camera.getParameters();

        if(supportedSizes == null) {
            cameraParam.setPreviewSize(targetWidth, targetHeight);
        } else {
            Camera.Size tmpSize = null;

            int maxWidth = 0;

            int maxHeight = 0;

            for (Camera.Size camSize : supportedSizes) {
                if (camSize.height > maxHeight) {
                    maxHeight = camSize.height;
                    maxWidth = camSize.width;
                    tmpSize = camSize;
                    continue;
                }

                if (camSize.width > maxWidth) {
                    maxWidth = camSize.width;
                    maxHeight = camSize.height;
                    tmpSize = camSize;
                }
            }
            if (tmpSize == null)
                cameraParam.setPreviewSize(targetWidth, targetHeight);
            else
                cameraParam.setPreviewSize(tmpSize.width, tmpSize.height);
        }

        requestLayout();

        set_auto_focus(cameraParam);
        camera.setParameters(cameraParam);

    }

    /**
     * Picks the preview size closest in aspect ratio to the target, and among those the one with
     * the nearest height. For example, a 1080x1920 target at rotation 90 gives a wanted ratio of
     * 1920/1080, about 1.78; 1280x720 and 1920x1080 both lie within 0.1 of it, and 1920x1080 wins
     * with a height difference of 840 against 1200.
     */
    public void set_view_size_to_nearest_aspect(int targetWidth, int targetHeight) {

        if(camera == null)  return;

        try {
            supportedSizes = camera.getParameters().getSupportedPreviewSizes();
            Camera.Parameters cameraParam = camera.getParameters();

            if (supportedSizes == null) {
                cameraParam.setPreviewSize(targetWidth, targetHeight);
            } else {
                // a quarter-turned view swaps width and height
                double wantedRatio = viewRotation/90%2 == 1 ? (double)targetHeight / (double)targetWidth : (double) targetWidth / (double)targetHeight;
                // The starting bound means a size whose height is 10000 or more away from the
                // target is never chosen, and then the target itself is used.
                double minHeightDiff = 10000;
                Camera.Size tmpSize = null;


                for(Camera.Size camSize : supportedSizes) {

                    double sizeRatio = (double)camSize.width / (double)camSize.height;
                    if(Math.abs(sizeRatio - wantedRatio) > 0.1)
                        continue;

                    if(Math.abs((double) camSize.height - (double) targetHeight) < minHeightDiff) {
                        tmpSize = camSize;
                        minHeightDiff = Math.abs((double) camSize.height - (double) targetHeight);
                    }
                }

                // No size within 0.1 of the ratio: fall back to the nearest height alone, whatever
                // the ratio.
                if(tmpSize == null) {
                    for(Camera.Size camSize : supportedSizes) {
                        if(Math.abs((double) camSize.height - (double) targetHeight) < minHeightDiff) {
                            tmpSize = camSize;
                            minHeightDiff = Math.abs((double) camSize.height - (double) targetHeight);
                        }
                    }
                }
                if (tmpSize == null)
                    cameraParam.setPreviewSize(targetWidth, targetHeight);
                else
                    cameraParam.setPreviewSize(tmpSize.width, tmpSize.height);
            }
            camera.setParameters(cameraParam);
            requestLayout();
        } catch (Exception e) {}
    }

    /**
     * Order matters: the callback is registered, zoom is applied, the size and focus are set, and
     * only then does the preview start. A failure in any step stops the sequence without an error.
     */
    public void process_for_camera_on_surface_changed() {


        if (camera != null) {
            try {
                register_view_callback();
                int tmpZoom = zoom;
                if (camera != null) {
                    Camera.Parameters cParam = camera.getParameters();
                    if (cParam.isZoomSupported()) {
                        int maxZoom = cParam.getMaxZoom();
                        // Clamps the stored zoom to the 0 to maxZoom range; for example, 24 on a
                        // camera with maximum 10 is set as 10 and reported to the slider as 10.
                        if (tmpZoom > maxZoom)
                            tmpZoom = maxZoom;
                        if (tmpZoom < 0)
                            tmpZoom = 0;
                        cParam.setZoom(tmpZoom);
                        camera.setParameters(cParam);
                        magnifier.set_zoom_slider(tmpZoom);
                    }
                }

                set_view_size_to_nearest_aspect(previewWidth, previewHeight);
                set_auto_focus();
                camera.startPreview();
            } catch (Exception e) {}
        }

    }


    /**
     * Sets NV21 on purpose, because get_bitmap_from_view returns null for any other preview
     * format.
     */
    public void process_for_camera_on_surface_created() {
        if (camera != null) {
            Camera.Parameters params = camera.getParameters();

            params.setPreviewFormat(ImageFormat.NV21);

            camera.setParameters(params);

            camera.setDisplayOrientation(viewRotation);

            try {
                camera.setPreviewDisplay(m_holder);
            } catch (IOException exception) {
            }
        }
    }

    /**
     * Does nothing unless a capture is pending; then it clears the flag, stops the preview, and
     * freezes this one frame in the magnifier.
     */
    public Camera.PreviewCallback previewCallback = new Camera.PreviewCallback() {
        @Override
        public void onPreviewFrame(byte[] data, Camera camera) {
            if (CameraView.this.camera != null) {
                if(captureRequested) {
                    captureRequested = false;
                    CameraView.this.camera.stopPreview();
                    magnifier.set_bitmap_to_freeze_view(get_bitmap_from_view(data, camera));

                    return;
                }
            }
        }
    };


    /**
     * Wraps the NV21 frame at the current preview size and converts it with the current
     * viewRotation; it returns null for any other format or on any error.
     */
    public Bitmap get_bitmap_from_view(byte[] data, Camera camera) {
        try {
            Camera.Parameters parameters = camera.getParameters();
            int format = parameters.getPreviewFormat();
            if (format != ImageFormat.NV21 ) {
                return null;
            }
            int w = parameters.getPreviewSize().width;
            int h = parameters.getPreviewSize().height;
            // Get the YUV image
            YuvImage yuv_image = new YuvImage(data, parameters.getPreviewFormat(), w, h, null);

            return yuvToRotatedBitmap(yuv_image, viewRotation);

        } catch(Exception e) {
            return null;
        }
    }



    /**
     * Encodes the whole frame as JPEG at quality 100, decodes it at full scale, and rotates it
     * with a matrix; it returns null if memory runs out, after a toast.
     */
    public static Bitmap yuvToRotatedBitmap(final YuvImage yuvImage, float rotation) {
        try {
            Bitmap rotatedBitmap = null;

            Rect rect = new Rect();
            rect.bottom = yuvImage.getHeight();
            rect.top = 0;
            rect.left = 0;
            rect.right = yuvImage.getWidth();

            ByteArrayOutputStream jpegStream = new ByteArrayOutputStream();
            yuvImage.compressToJpeg(rect, 100, jpegStream);

            BitmapFactory.Options option = new BitmapFactory.Options();
            option.inSampleSize = 1;
            Matrix m = new Matrix();

            m.postRotate(rotation);

            try {
                byte[] byteArray = jpegStream.toByteArray();
                Bitmap decodedBitmap = BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length, option);

                rotatedBitmap =  Bitmap.createBitmap(decodedBitmap, 0, 0, decodedBitmap.getWidth(), decodedBitmap.getHeight(), m, true);
            } catch (Exception e){
            } catch(OutOfMemoryError e) {
                try {
                    Toast.makeText(instance.context, instance.context.getString(R.string.reduce_bitmap_for_out_of_memory) + " - " + 1, Toast.LENGTH_SHORT).show();
                } catch(Exception e1){}
                return null;
            }

            return rotatedBitmap;
        } catch(Exception e) {
            return null;
        } catch(OutOfMemoryError e) {
            Toast.makeText(instance.context, instance.context.getString(R.string.reduce_bitmap_for_out_of_memory) + " - " + 1, Toast.LENGTH_SHORT).show();
        }
        return null;
    }

    public int get_view_zoom() { return zoom;}

    public void set_view_zoom_only_value(int zoomValue) {zoom = zoomValue;}

    public int get_view_rotate() { return viewRotation;}

    public void set_view_rotate(int valueRotate) {viewRotation = valueRotate;}

    /**
     * Steps the rotation by 90 degrees, from 270 back to 0, and picks the preview size again
     * because a quarter turn swaps the wanted ratio.
     */
    public void rotate_view() {
        if(camera == null)  return;

        viewRotation = viewRotation + 90;
        if(viewRotation == 360) viewRotation = 0;
        camera.setDisplayOrientation(viewRotation);

        set_view_size_to_nearest_aspect(previewWidth, previewHeight);
    }

    public void set_main_activity(MagnifierCam magnifier) {
        this.magnifier = magnifier;
    }

    public void set_auto_focus() {
        if(camera == null)  return;
        Camera.Parameters cParam = camera.getParameters();
        set_auto_focus(cParam);
        camera.setParameters(cParam);

    }

    /**
     * Prefers continuous video focus and otherwise falls back to auto focus.
     */
    private void set_auto_focus(Camera.Parameters cParam) {
        List<String> supportedFocusModes = cParam.getSupportedFocusModes();
        if(supportedFocusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
            cParam.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
        } else {
            cParam.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
        }
    }

    public class TouchHandler implements View.OnTouchListener {

        @Override
        public boolean onTouch(View view, MotionEvent event) {

            scaleDetector.onTouchEvent(event);
            // Consumes every touch so that the scale detector receives the whole gesture.
            return true;
        }


    }

    public class ZoomScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {


        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            pinchScale *= detector.getScaleFactor();
            // Each full unit of pinch scale adds 45 zoom steps to the base; for example, a base of
            // 24 at a scale of 1.5 gives 24 + 22 = 46 before clamping to the range 0 to maxZoom.
            int tmpZoom = zoomBase + (int)(45*(pinchScale - 1));
            if(tmpZoom > maxZoom)
                tmpZoom = maxZoom;
            if(tmpZoom < 0)
                tmpZoom = 0;
            magnifier.set_zoom(tmpZoom, true);
            return true;
        }
        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {

            // Snapshots the current zoom and resets the scale, so each pinch works relative to the
            // zoom at its start.
            zoomBase = zoom;

            pinchScale = 1f;

            // We have to return true to continue with the scale gesture
            return true;
        }
    }
}
