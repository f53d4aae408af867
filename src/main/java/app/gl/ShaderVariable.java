/*
 * Looks up the location of a named attribute or uniform in a linked program, and checks that
 * location with GlLog. Instances are created only through the public companion.
 */
package app.gl;

import android.opengl.GLES20;

import glcheck.GlLog;

public final class ShaderVariable {
	
	private final String name;
	private final int location;
	private final int handle;

	enum VariableType {
		ATTRIB, UNIFORM
	}
	
	private ShaderVariable(int program, VariableType type, String name) {
		this.name = name;
		switch (type) {
			case ATTRIB:
				location = GLES20.glGetAttribLocation(program, name);
				break;
			case UNIFORM:
				location = GLES20.glGetUniformLocation(program, name);
				break;
			// Unreachable with the two enum values, but the throw lets the final location field be
			// definitely assigned on every path.
			default:
				throw new IllegalStateException();
		}
				
		GlLog.checkLocation(location, name);
		// The handle is the same number as the location, so both getters return the same value.
		handle = location;
	}
	
	public int getHandle() {
		return handle;
	}

	public int getLocation() {
		return location;
	}
	
	public static final Companion FACTORY = new Companion();
	
	public static final class Companion {

		private Companion() {}
		
		public final ShaderVariable createAttrib(int program, String name) {
			return new ShaderVariable(program, VariableType.ATTRIB, name);
		}
		
		public final ShaderVariable createUniform(int program, String name) {
			return new ShaderVariable(program, VariableType.UNIFORM, name);
		}
	}
	
}
