package app.core;

/**
 * This specifies what type of renderer can be used.
 */
public enum RenderMode {

	/**
	 * The enumeration that specifies the engine use the renderer it determines will be the best.
	 */
	AUTOMATIC,

	/**
	 * The enumeration that specifies the engine to render using a hardware accelerated renderer.
	 */
	HARDWARE,

	/**
	 * The enumeration that specifies the engine to render using a software renderer.
	 */
	SOFTWARE

}
