/*
 * Static helpers for the android.hardware.Camera API: they pick a camera id by facing, choose the
 * preview size nearest a target, and turn a display rotation into preview and picture angles. Each
 * method queries camera info on its own, and the methods share no state.
 */
package com.selrodor.live.camera;

import android.hardware.Camera;
import android.view.Surface;

import java.util.List;

public class CameraUtils {
	public static int findCameraIdByFacing(int facing) {
		Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
		for (int i = 0, count = Camera.getNumberOfCameras(); i < count; i++) {
			Camera.getCameraInfo(i, cameraInfo);
			if (cameraInfo.facing == facing) {
				return i;
			}
		}
		// Falls back to id 0 when no camera has the requested facing, and also when there are no
		// cameras, so callers cannot tell a miss from a real match at index 0.
		return 0;
	}

	public static Camera.Size getOptimalPreviewSize(List<Camera.Size> sizes, int w, int h) {
		final double ASPECT_TOLERANCE = 0.2;
		if (sizes == null)
			return null;

		// Compare in landscape orientation: w is the longer side
		if (w < h) {
			int tmp = h;
			h = w;
			w = tmp;
		}
		// For example, a 1920x1080 target and a 1080x1920 target both give a ratio of about 1.78
		// after the swap.
		double targetRatio = (double) w / h;

		Camera.Size optimalSize = null;
		double minDiff = Double.MAX_VALUE;

		// Try to find a size that matches the aspect ratio and fits into the target size
		for (Camera.Size size : sizes) {
			// The first pass keeps only sizes that fit inside the target and whose ratio is within
			// 0.2 of it; for 1920x1080, 1280x720 (1.78) qualifies but 640x480 (1.33, off by 0.44)
			// does not.
			if (size.width > w || size.height > h)
				continue;
			double ratio = (double) size.width / size.height;
			if (Math.abs(ratio - targetRatio) > ASPECT_TOLERANCE)
				continue;
			// Among the qualifying sizes, the one whose area is nearest the target area wins; the
			// strict comparison keeps the earliest size on ties.
			if (Math.abs(size.height * size.width - (h * w)) < minDiff) {
				optimalSize = size;
				minDiff = Math.abs(size.height * size.width - (h * w));
			}
		}

		// Cannot find the one match the aspect ratio, ignore the requirement
		if (optimalSize == null) {
			// The fallback ignores both the ratio and the fit and takes the size with the nearest
			// area; an empty list still returns null.
			minDiff = Double.MAX_VALUE;
			for (Camera.Size size : sizes) {
				if (Math.abs(size.height * size.width - (h * w)) < minDiff) {
					optimalSize = size;
					minDiff = Math.abs(size.height * size.width - (h * w));
				}
			}
		}
		return optimalSize;
	}

	public static int[] getCameraRotations(int rotation, int cameraId) {
		Camera.CameraInfo info = new Camera.CameraInfo();
		Camera.getCameraInfo(cameraId, info);

		// A rotation value outside the four Surface constants leaves degrees at 0.
		int degrees = 0;
		switch (rotation) {
			case Surface.ROTATION_0: degrees = 0; break;
			case Surface.ROTATION_90: degrees = 90; break;
			case Surface.ROTATION_180: degrees = 180; break;
			case Surface.ROTATION_270: degrees = 270; break;
		}

		boolean isFront = info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT;

		// Front cameras add the display angle and back cameras subtract it, with +360 keeping the
		// result non-negative; a back sensor at 90 with ROTATION_90 gives 0 for both values.
		int preview = isFront ? (info.orientation + degrees) % 360 : (info.orientation - degrees + 360) % 360;
		int picture = isFront ? (info.orientation + 360 + degrees) % 360 : (info.orientation + 360 - degrees) % 360;
		// The front preview is mirrored, so its angle is negated: a front sensor at 270 with
		// ROTATION_0 gives 270 and then 90, while picture stays 270.
		preview = isFront ? (360 - preview) % 360 : preview;
		return new int[]{preview, picture};
	}
}
