package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Turns numbered script commands with positional int arguments into calls on Game, Game.stage and
 * the owning GameController, and picks which game-world panel render draws. The controller passed
 * to the constructor is kept in game and used by both methods.
 */
public class ScriptRunner {
	public GameController game;

	/**
	 * args must hold every index a command reads, up to args[3] for command 69, or an
	 * ArrayIndexOutOfBoundsException escapes. Commands that open a talk, panel, item, menu,
	 * choice, shop or effect, or that set the world state or give or take items, first call
	 * pauseMusic.
	 */
	public void executeCommand(int command, int[] args) {
		switch (command) {
			case 43:
				this.game.pauseMusic();
				Game.stage.showTalk(args[0], args[1]);
				break;
			case 44:
				Game.stage.hideTalk();
				break;
			case 45:
				Game.restartLevel();
				break;
			case 46:
				GameController.requestScreen(args[0]);
				break;
			case 47:
				this.game.pauseMusic();
				this.game.gameWorld.openPanel(args[0]);
				break;
			case 48:
				this.game.pauseMusic();
				// The argument is narrowed to a byte, so only its low 8 bits reach setState.
				this.game.gameWorld.setState((byte) args[0]);
				break;
			case 49:
				Game.stage.clearActors();
				break;
			case 50:
				GameController.playMappedSound(args[0]);
				break;
			case 51:
				GameController.startCooldown(args[0]);
				break;
			case 52:
				Game.stage.removeActor(args[0]);
				break;
			case 53:
				// Commands 53 and 54 differ only in the last argument passed, 0 or 1.
				Game.stage.setActorDirection(args[0], args[1], 0);
				break;
			case 54:
				Game.stage.setActorDirection(args[0], args[1], 1);
				break;
			case 55:
				this.game.pauseMusic();
				Game.stage.showItem(args[0]);
				break;
			case 56:
			// Command 56 shares the unknown-command path and only prints a message.
			default:
				System.out.println(new StringBuffer().append("Script >> UnKown sub: ").append(command).toString());
				break;
			case 57:
				this.game.pauseMusic();
				Game.openMenu();
				break;
			case 58:
				Game.spawnActor(args[0], args[1], args[2]);
				break;
			case 59:
				Game.setLevel(args[0]);
				break;
			case 60:
				Game.stage.setActorState(args[0], args[1]);
				break;
			case 61:
				Game.setFlag(args[0], args[1]);
				break;
			case 62:
				// Any nonzero argument counts as true here and in command 75; command 89 treats
				// only 1 as true.
				Game.stage.setInputLocked(args[0] != 0);
				break;
			case 63:
				Game.stage.resetCamera();
				break;
			case 64:
				Game.addMoney(args[0]);
				break;
			case 65:
				Game.addExp(args[0]);
				break;
			case 66:
				this.game.pauseMusic();
				Game.giveItem(args[0], args[1]);
				break;
			case 67:
				this.game.pauseMusic();
				Game.takeItem(args[0], args[1]);
				break;
			case 68:
				Game.teleportActor(args[0], args[1], args[2]);
				break;
			case 69:
				Game.fadeScreen(args[0], args[1], args[2], args[3]);
				break;
			case 70:
				Game.setActorPosition(args[0], args[1], args[2]);
				break;
			case 71:
				Game.playEffect(args[0]);
				break;
			case 72:
				Game.setVariable(args[0], args[1]);
				break;
			case 73:
				Game.addVariable(args[0], args[1]);
				break;
			case 74:
				Game.compareVariable(args[0], args[1]);
				break;
			case 75:
				Game.setSwitch(args[0], args[1] != 0);
				break;
			case 76:
				Game.changeMap(args[0], args[1]);
				break;
			case 77:
				this.game.pauseMusic();
				Game.stage.showChoice(args[0], args[1]);
				break;
			case 78:
				Game.setDelay(args[0]);
				break;
			case 79:
				this.game.pauseMusic();
				Game.stage.showShop(args[0], args[1], args[2]);
				break;
			case 80:
				Game.stage.setActorVisible(args[0], args[1], 1);
				break;
			case 81:
				Game.endScript();
				break;
			case 82:
				Game.stage.walkActor(args[0], args[1], args[2]);
				break;
			case 83:
				Game.stage.setActorAnimation(args[0], args[1]);
				break;
			case 84:
				Game.stage.followActor(args[0]);
				break;
			case 85:
				Game.stage.setActorSpeed(args[0], args[1]);
				break;
			// These command numbers are accepted and do nothing, so they print no message.
			case 86:
			case 90:
			case 91:
			case 92:
			case 93:
			case 94:
				break;
			case 87:
				this.game.pauseMusic();
				GameController.addEffect(args[0], true);
				break;
			case 88:
				Game.gameOver();
				break;
			case 89:
				Game.setPaused(args[0] == 1);
		}

	}

	public void render(Graphics g, int type) {
		// Panel targets are reset even when type matches no case and nothing is drawn.
		this.game.gameWorld.resetPanelTargets();
		switch (type) {
			case 1:
				this.game.gameWorld.drawMainMenu(g);
				break;
			case 2:
				this.game.gameWorld.drawShopMenu(g);
				break;
			case 10:
				this.game.gameWorld.drawDialog(g);
				break;
			case 11:
				this.game.gameWorld.drawRewardDialog(g);
		}

	}

	public ScriptRunner(GameController cont) {
		this.game = cont;
	}
}
