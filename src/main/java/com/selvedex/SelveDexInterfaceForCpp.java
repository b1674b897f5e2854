/*
 * Keeps a long value and, when constructed, registers itself on the current SelveDex. That object
 * must already exist, or getInstance returns null and the constructor throws.
 */
package com.selvedex;

import android.opengl.GLSurfaceView;

import com.ixberel.ilovepasta4gsp.R;

public class SelveDexInterfaceForCpp implements SelveDexInterface {
    private long mInterfaceObj;
    
    public SelveDexInterfaceForCpp(long interfaceObj) {
        mInterfaceObj = interfaceObj;
        SelveDex.getInstance().setInterfaceObj(this);
    }
    
    private GLSurfaceView getView() {
        GLSurfaceView view = (GLSurfaceView) SelveDex.getInstance().getMainActivity().findViewById(R.id.test_demo_gl_surfaceview);        
        return view;
    }
}
