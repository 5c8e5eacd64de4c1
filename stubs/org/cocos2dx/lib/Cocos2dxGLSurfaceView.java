/*
 * Stand-in for the cocos2d-x engine's GL view: a plain GLSurfaceView that runs the renderer.
 */
package org.cocos2dx.lib;

import android.content.Context;
import android.opengl.GLSurfaceView;

public class Cocos2dxGLSurfaceView extends GLSurfaceView {
	private Cocos2dxEditText textField;

	public Cocos2dxGLSurfaceView(Context context) {
		super(context);
	}

	public void setCocos2dxRenderer(Cocos2dxRenderer renderer) {
		setRenderer(renderer);
	}

	/**
	 * Only stores it; cocos2d-x also wires up text input.
	 */
	public void setTextField(Cocos2dxEditText textField) {
		this.textField = textField;
	}
}
