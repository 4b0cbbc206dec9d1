package unnamed;

/**
 * 按帧运行的画布
 */
public interface FrameListener {
}
