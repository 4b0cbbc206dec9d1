package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

public class TitleTest {

	@Test
	public void soundPromptIntroAndMainMenu() throws Exception {
		Host host = new Host();
		assertSame(host.game.titleScene, host.game.scene);
		assertEquals(14, host.game.titleScene.state);
		host.title();
		assertTrue(GameConfig.soundOn);
		assertEquals(2, host.game.titleScene.state);
	}
}
