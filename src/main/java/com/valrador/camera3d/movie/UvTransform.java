/*
 * Keeps the matrix that maps quad coordinates, centred on the origin, into texture UV space. It
 * combines a translation, two scales and a crop rectangle, and every setter rebuilds the matrices
 * right away. It also offers helpers that push quad corners through the full UV matrix, through
 * the translate/scale part alone, or back through its inverse. buildQuadMatrix is a static variant
 * that places a display rectangle in the same UV space.
 */
package com.valrador.camera3d.movie;

import android.annotation.SuppressLint;
import android.graphics.PointF;
import android.opengl.Matrix;

import java.util.Arrays;

@SuppressLint("NewApi")
public class UvTransform {

	/**
	 * The static block runs before any instance is built, so this copy starts as the adjusted
	 * matrix. getUvMatrix returns this same array, which updateMatrices overwrites in place, so
	 * callers see later changes.
	 */
	private float[] uvMatrix = Arrays.copyOf(textureAdjust, 16);

	public float[] getUvMatrix() {
		return uvMatrix;
	}

	private float translateX = 0;
	private float translateY = 0;
	private float scaleX = 1;
	private float scaleY = 1;
	private float extraScaleX = 1;
	private float extraScaleY = 1;

	private float[] inverseMatrix = Arrays.copyOf(Matrices.IDENTITY, 16);
	private float[] cropMatrix = Arrays.copyOf(Matrices.IDENTITY, 16);

	private static final float[] textureAdjust = new float[16];
	private float[] transformMatrix;

	private float clamp(float value){
        if (value>1) {
            value = 1;
        }else if (value < -1){
            value = -1;
        }
        return value;
	}

	static {
		// Maps (x, y) to (0.5 + x, 0.5 - y). The unit square centred at the origin thus lands on
		// 0..1 UV with y flipped: (-0.5, 0.5) becomes (0, 0).
		Matrix.setIdentityM(textureAdjust, 0);
		Matrix.translateM(textureAdjust, 0, 0.5f, 0.5f, 0);
		Matrix.scaleM(textureAdjust, 0, 1, -1, 1);
	}

	public void setTranslation(float tx, float ty) {
		translateX = tx;
		translateY = ty;
		updateMatrices();
	}

	public void translate(float tx, float ty) {
		translateX += tx;
		translateY += ty;
		updateMatrices();
	}

	public void setScale(float sx, float sy) {
		scaleX = sx;
		scaleY = sy;
		updateMatrices();
	}

	public void scale(float sx, float sy) {
		scaleX *= sx;
		scaleY *= sy;
		updateMatrices();
	}

	public void setExtraScale(float sx, float sy) {
		extraScaleX = sx;
		extraScaleY = sy;
		updateMatrices();
	}

	public float getExtraScaleX() {
		return extraScaleX;
	}

	public float getExtraScaleY() {
		return extraScaleY;
	}

	/**
	 * Ignores the extra scale factors.
	 */
	public float getMaxScale() {
		if (scaleX > scaleY)
			return scaleX;
		return scaleY;
	}

	public void mapQuadInverse(PointFRect quad) {
		mapPointInverse(quad.min);
		mapPointInverse(quad.max);
		quad.normalize();
	}

	public void mapQuadTransform(PointFRect quad){
		// Before any setter has run, transformMatrix is null and the points are left unchanged.
		transformPoint(quad.min);
        transformPoint(quad.max);
        quad.normalize();
	}
	
	private void transformPoint(PointF point){
		float[] inVec = new float[] { point.x, point.y, 0, 1 };
		float[] outVec = new float[4];
		if(transformMatrix!=null){
			Matrix.multiplyMV(outVec, 0, transformMatrix, 0, inVec, 0);
			point.x = outVec[0];
			point.y = outVec[1];
		}
	}
	
	public void mapQuadUv(PointFRect quad) {
		mapPointUv(quad.min);
		mapPointUv(quad.max);
		quad.normalize();
	}
	
	/**
	 * android.opengl.Matrix post-multiplies, so the chain is S(width,height)·T(centre)·S(size).
	 * With rect (-0.5,-0.5)-(0.5,0.5) and sizes of 1, it is the identity and the result equals
	 * textureAdjust.
	 */
	public static float[] buildQuadMatrix(PointFRect displayRect,
            float displayWidth, float displayHeight) {
        PointF min = displayRect.min;
        PointF max = displayRect.max;

        float[] displayMatrix = Arrays.copyOf(Matrices.IDENTITY, 16);

        Matrix.scaleM(displayMatrix, 0, displayWidth, displayHeight, 1);
        Matrix.translateM(displayMatrix, 0, (min.x + max.x) / 2, (min.y + max.y) / 2, 0);
        Matrix.scaleM(displayMatrix, 0, max.x - min.x, max.y - min.y, 1);

        float[] result = new float[16];
        Matrix.multiplyMM(result, 0, textureAdjust, 0, displayMatrix, 0);
        return result;
    }

	public void setCropQuad(PointFRect quad) {
		// Each call replaces the crop instead of composing with the previous one. Quad
		// (-0.25,-0.25)-(0.25,0.25) shrinks the unit square by half about the origin.
		cropMatrix = Arrays.copyOf(Matrices.IDENTITY, 16);
		PointF min = quad.min;
		PointF max = quad.max;

		Matrix.translateM(cropMatrix, 0, (min.x + max.x) / 2,
				(min.y + max.y) / 2, 0);
		Matrix.scaleM(cropMatrix, 0, max.x - min.x, max.y - min.y, 1);

		updateMatrices();
	}

	private void mapPointUv(PointF point) {
		float[] inVec = new float[] { point.x, point.y, 0, 1 };
		float[] outVec = new float[4];
		Matrix.multiplyMV(outVec, 0, uvMatrix, 0, inVec, 0);
		point.x = outVec[0];
		point.y = outVec[1];
	}

	private void mapPointInverse(PointF point) {
		float[] inVec = new float[] { point.x, point.y, 0, 1 };
		float[] outVec = new float[4];
		Matrix.multiplyMV(outVec, 0, inverseMatrix, 0, inVec, 0);
		point.x = outVec[0];
		point.y = outVec[1];
	}

	/**
	 * The result is uv = textureAdjust·T·S·Sextra·crop, so the crop applies first to an input
	 * point.
	 */
	private void updateMatrices() {
		// Apply transform
		transformMatrix = Arrays.copyOf(Matrices.IDENTITY, 16);
		Matrix.translateM(transformMatrix, 0, translateX, translateY, 0);
		Matrix.scaleM(transformMatrix, 0, scaleX, scaleY, 1);
		Matrix.scaleM(transformMatrix, 0, extraScaleX, extraScaleY, 1);
		// Apply crop
		float[] m = new float[16];
		Matrix.multiplyMM(m, 0, transformMatrix, 0, cropMatrix, 0);
		Matrix.multiplyMM(uvMatrix, 0, textureAdjust, 0, m, 0);

		// Precompute inverse
		inverseMatrix = Arrays.copyOf(Matrices.IDENTITY, 16);
		Matrix.scaleM(inverseMatrix, 0, 1 / extraScaleX, 1 / extraScaleY, 1);
		Matrix.scaleM(inverseMatrix, 0, 1 / scaleX, 1 / scaleY, 1);
		Matrix.translateM(inverseMatrix, 0, -translateX, -translateY, 0);
	}
}
