package com.pridaria.game2;

import javax.microedition.khronos.opengles.GL10;

/**
 * Keeps the GL of the frame being drawn.
 */
class TextCache
{
    static GL10 gl;

    static void SetGl(GL10 frameGl)
    {
        gl = frameGl;
    }
}
