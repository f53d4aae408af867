/*
 * Wraps a compiled OpenGL ES 2.0 shader object by its integer handle. The source constructor
 * compiles through the private companion, which throws a RuntimeException carrying the info log
 * and the source when compilation fails.
 */
package app.gl;

import android.opengl.GLES20;

import glcheck.GlLog;

import glconst.GlConstants;

public final class Shader {
	
	private final int handle;
	
	public Shader(int type, int handle) {
		this.handle = handle;
	}
	
	public int getHandle() {
		return handle;
	}

	/**
	 * Frees the GL shader object; the handle must not be used afterwards.
	 */
	public void delete() {
		GLES20.glDeleteShader(handle);
	}
	
	public Shader(int type, String source) {
		this(type, FACTORY.compile(type, source));
	}

	private static final Companion FACTORY = new Companion();
	
	private static final class Companion {

		private Companion() {}

		private final int compile(int type, String source) {
			int shaderId = GLES20.glCreateShader(type);
			GlLog.checkError("glCreateShader type=" + type);
			GLES20.glShaderSource(shaderId, source);
			GLES20.glCompileShader(shaderId);
			int[] compiled = new int[1];
			GLES20.glGetShaderiv(shaderId, GlConstants.getCompileStatus(), compiled, 0);
			if (compiled[0] == 0) {
				String info = "Could not compile shader " + type + ": '" + GLES20.glGetShaderInfoLog(shaderId) + "' source: " + source;
				// The failed shader is deleted before throwing, so no handle is left behind.
				GLES20.glDeleteShader(shaderId);
				throw new RuntimeException(info);
			}
			return shaderId;
		}
	}
	
}
