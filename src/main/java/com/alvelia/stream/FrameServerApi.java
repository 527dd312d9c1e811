/*
 * Adds frame listening and frame sending on top of ServerApi.
 */
package com.alvelia.stream;

public interface FrameServerApi extends ServerApi {

	public void setFrameListener(ResultListener parameters);

	public boolean sendFrame(Frame frame);

}
