/*
 * Ready handler that writes a fixed message into the label given to its constructor once the
 * visualization it is attached to raises its ready event.
 */
package com.jalreria.framework.client.vizualisation;

import com.google.gwt.visualization.client.events.ReadyHandler;
import com.smartgwt.client.widgets.Label;

/**
 * A Ready handler.
 * 
 */
public class ReadyDemo extends ReadyHandler 
{
	//--------------------------------------------------------------------------------------------- 
	private final Label label;
	
	//--------------------------------------------------------------------------------------------- 
	public ReadyDemo(Label label) 
	{
		this.label = label;
	}
	
	//--------------------------------------------------------------------------------------------- 
	@Override
	public void onReady(ReadyEvent event) 
	{
		this.label.setContents("The visualization is ready");
	}
}
