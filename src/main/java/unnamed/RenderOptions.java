package unnamed;

/**
 * Options of the page being rendered; nothing reads them yet.
 */
public final class RenderOptions {
} // end-class RenderOptions
