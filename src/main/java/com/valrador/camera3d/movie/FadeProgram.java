/*
 * Builds and links a GL ES 2.0 shader program that draws a texture with a uniform opacity factor,
 * and caches the handles of its attributes and uniforms. linkProgram must run before enableAttribs
 * or disableAttribs, because those two use the cached attribute locations.
 */
package com.valrador.camera3d.movie;

import android.opengl.GLES20;

public class FadeProgram extends FrameFlusher {

	/**
	 * Position goes through uMVPMatrix; the texture coordinate goes through uvMatrix and only its
	 * xy part is kept. The fade uniform is passed unchanged to the fragment stage.
	 */
	private final String vertexShaderSource = "" 
			+ "uniform mat4 uMVPMatrix;"
			+ "attribute vec4 vPosition;" 
			+ "attribute vec4 a_texCoord;"
			+ "uniform mat4 uvMatrix;" 
			+ "uniform float fade;"
			+ "varying vec2 v_texCoord;" 
			+ "varying float v_fade;" 
			+ "void main() {" 
			+ "gl_Position = uMVPMatrix * vPosition;"
			+ "v_texCoord = (uvMatrix*a_texCoord).xy;" 
			+ "v_fade = fade;" 
			+ "}";
	
	private final String fragmentShaderSource = "" 
			+ "precision mediump float;"
			+ "varying vec2 v_texCoord;" 
			+ "varying float v_fade;" 
			+ "uniform sampler2D u_samplerTexture;" 
			+ "void main() {"
			+ "if(v_texCoord.x<0.0||v_texCoord.x>1.0||v_texCoord.y<0.0||v_texCoord.y>1.0)"
			+ "discard;" 
			+ "vec4 color = texture2D(u_samplerTexture, v_texCoord);"
			+ "gl_FragColor = vec4(color.rgb, color.a*v_fade);" 
			+ "}";

	public int positionLoc;
	public int texCoordLoc;
	public int mvpMatrixLoc;
	public int uvMatrixLoc;
	public int samplerLoc;
	public int fadeLoc;

	@Override
	public void linkProgram() {
		program = createProgram(vertexShaderSource, fragmentShaderSource);
		// glGetAttribLocation and glGetUniformLocation return -1 when a name is absent or unused
		// in the linked program.
		positionLoc = GLES20.glGetAttribLocation(program, "vPosition");
		texCoordLoc = GLES20.glGetAttribLocation(program, "a_texCoord");
		mvpMatrixLoc = GLES20.glGetUniformLocation(program, "uMVPMatrix");
		uvMatrixLoc = GLES20.glGetUniformLocation(program, "uvMatrix");
		samplerLoc = GLES20.glGetUniformLocation(program, "u_samplerTexture");
		fadeLoc = GLES20.glGetUniformLocation(program, "fade");
	}
	
	@Override
	public void enableAttribs(){
		GLES20.glEnableVertexAttribArray(positionLoc);
		GLES20.glEnableVertexAttribArray(texCoordLoc);
	}
	
	@Override
	public void disableAttribs(){
		GLES20.glDisableVertexAttribArray(positionLoc);
		GLES20.glDisableVertexAttribArray(texCoordLoc);
	}

}
