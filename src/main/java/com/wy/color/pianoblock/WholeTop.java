/*
 * Holds one FrameLayout created from the given context and exposes it through the public wholeTOP
 * field.
 */
package com.wy.color.pianoblock;

import android.content.Context;
import android.widget.FrameLayout;

public class WholeTop{
	
	public FrameLayout wholeTOP ;
	Context thiscontent;
	
	public WholeTop(Context context){
		this.thiscontent = context;
		
		wholeTOP  = new FrameLayout(thiscontent);
		
	}

	
}
