/*
 * Callback that receives heroes one at a time.
 */
package unnamed;

/**
 * 依次接收世界中的各主角
 */
public interface HeroVisitor {

	void visit(Hero hero);
}
