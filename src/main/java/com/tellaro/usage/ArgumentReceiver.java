package com.tellaro.usage;

import android.os.Bundle;

/**
 * Receives a bundle of arguments.
 */
public interface ArgumentReceiver {

	/**
	 * Hands the receiver a bundle of arguments to apply.
	 */
	public void receiveArguments(Bundle args);
}
