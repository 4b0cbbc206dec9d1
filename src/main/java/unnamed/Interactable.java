/*
 * A trigger area that runs its script each time the main hero's centre enters it. trigger must be
 * called every frame so it sees the hero leave before it can fire again.
 */
package unnamed;

/**
 * 触发区域：主角走进来时运行它的脚本
 */
public final class Interactable {

	/** 地图坐标 */
	public Rect bounds;

	private String script;

	/** 每局只运行一次 */
	private boolean once;

	private boolean inside;

	public Interactable(Rect bounds, String script, boolean once) {
		this.bounds = bounds;
		this.script = script;
		this.once = once;
	}

	/**
	 * @return 主角刚走进来，脚本已运行
	 */
	public final boolean trigger(WorldController world) {
		Hero hero = world.getMainHero();
		boolean wasInside = this.inside;
		this.inside = this.bounds.contains(hero.x, hero.y);
		if (!this.inside || wasInside) {
			return false;
		}
		ResourceLoader.execute(ResourceLoader.load(this.script, hero, this.once));
		return true;
	}
}
