import javax.microedition.lcdui.Graphics;

public final class BoardScreen
implements Loadable {

	public static int state = 200;

	public static int difficulty = 0;

	public static int timeLimit = 180;

	public static int timeoutOutcome = 2;

	public static final int[] imageIds = new int[] {
		21,
		7,
		9,
		8,
		10,
		64,
		40,
		69,
		45,
		46
	};

	public boolean loading = true;

	public static int[] wave;

	public byte[] marks;

	public int goal = 8;

	public int hits = 0;

	public boolean peakMode = false;

	public boolean lastHit = false;

	public int peakCounter = 0;

	public int feedbackCounter = 0;

	public boolean shiftTick = false;

	public final int[] levelsY = new int[] {
		10,
		15,
		20,
		25,
		30,
		35,
		40,

		45,
		50,
		55
	};

	public int messageId;

	/**
	 * Constructor of board screen. Starts loading the board images if they are missing,
	 * offsets the wave levels and initializes the board.
	 */
	public BoardScreen() {
		// Images are reloaded only if one of the board's images is missing; unloading everything
		// first frees memory for the load.
		if (!ImageLoader.allLoaded(imageIds)) {
			ImageLoader.unloadAll();
			TwentyFour.loader.load(imageIds);
		}
		
		// The offset is added to instance fields in the constructor, so it is applied once for
		// each new screen.
		for (int i = 0; i < levelsY.length; ++i) 
			levelsY[i] += 45;
		
		initBoard();
	}

	/**
	 * Initializes board and board variables to given difficulty.
	 */
	private void initBoard() {
		// Difficulty 0 and any unknown value both need 8 hits.
		goal = difficulty == 1 ? 1 : difficulty == 2 ? 7 : difficulty == 4 ? 5 : difficulty == 3 ? 3 : 8;
		setState(200);
		wave = new int[28];
		marks = new byte[28];
		for (int i = 0; i < 28; ++i) 
			wave[i] = 9;

		SaveStorage.resetTimer();
	}

	/**
	 * Sets the screen state and passes it on to the game.
	 */
	public final void setState(int state) {
		BoardScreen.state = state;
		Game.instance.stateChanged(state);
	}

	/**
	 * Returns the current screen state.
	 */
	public final int getState() {
		return state;
	}

	/**
	 * Runs one frame: advances the loading screen until the images are loaded,
	 * then handles input, the moving wave and the time limit.
	 */
	public final void update() {
		TwentyFour.fullRedraw = false;
		if (loading) {
			TwentyFour.loader.update();
			if (!TwentyFour.loader.busy) {
				if (TwentyFour.loader.loaded) {
					hits = 0;
					loading = false;
				} else 
					TwentyFour.abort(true);
			}
			return;
		}
		if (!Game.instance.handleMenu(this)) {
			if (state == 211 || state == 212) {
				// 131088 appears to combine bit 16 (the fire key mask used below) with bit 131072;
				// either one leaves the result screen.
				if ((Engine.pressed(131088) != 0)) {
					ImageLoader.unloadAll();
					TwentyFour.loader.load(Game.imageIds);
					ImageLoader.preloading = true;
					Game.returning = true;
					TwentyFour.setScreen(Game.instance, false);
				}
				return;
			}
			// the wave moves on every second frame
			shiftTick = !shiftTick;
			if (shiftTick) 
				shiftWave();
			
			if ((state == 200) && (Engine.pressed(16) != 0)) {
				setState(214);
				// Index 14 is the column inside the frame drawn by paintFrame: boardX+61 is about
				// 14*5 pixels in. Level 0 is the highest peak.
				if (wave[14] == 0) {
					lastHit = true;
					marks[14] = 1;
					++hits;
					if (hits >= goal) {
						messageId = 117;
						setState(211);
					} else 
						TwentyFour.sound.play(5);
					
				} else {
					lastHit = false;
					marks[14] = 2;
					// Misses take away a hit but never push the count below zero.
					if (hits > 0) {
						TwentyFour.sound.play(3);
						--hits;
					}
				}
			}
			if (state == 214) {
				++feedbackCounter;
				if (feedbackCounter >= 15) {
					feedbackCounter = 0;
					setState(200);
				}
			}
			++peakCounter;
			// The wave alternates between 40 frames of low levels and 20 frames of peaks.
			if (peakMode) {
				if (peakCounter >= 20) {
					peakMode = false;
					peakCounter = 0;
				}
			} else if (peakCounter >= 40) {
				peakMode = true;
				peakCounter = 0;
			}
			updateTimer();
		}
	}

	/**
	 * Checks the current in-game time and compares against the configured time limit.
	 * If the time limit is exceeded, transitions to the "game over" state (state 212),
	 * otherwise updates the remaining time text.
	 */
	private final void updateTimer() {
		SaveStorage.tickClock(Game.clock);
		// The hours field is ignored, so the time limit has to stay under an hour.
		int currentTime = Game.clock[1] * 60 + Game.clock[2];
		if (currentTime > timeLimit) {
			messageId = 112;
			Game.outcome = timeoutOutcome;
			setState(212);
		} else 
			Engine.menuText.formatTime((timeLimit - currentTime) / 60, (timeLimit - currentTime) % 60, SaveStorage.timeText, 0);
	}

	/**
	 * Renders the loading screen or the board with its panels and the current state on graphics.
	 */
	public final void paint(Graphics g) {
		int status_bar_h;
		int screen_h;
		int divider_h;
		int margin;
		if (loading) {
			TwentyFour.loader.paint(g);
		} else {
			status_bar_h = ImageLoader.images[8].getHeight();
			divider_h = ImageLoader.images[7].getHeight();
			// Spare vertical space is split into four margins, each at least 6 pixels.
			margin = Math.max((TwentyFour.screenHeight - status_bar_h - divider_h - 15 - 75 - 45) / 4, 6);
			screen_h = status_bar_h + 75 + (margin << 1);
			int panel_h = screen_h + 15 + margin;
			int panelWidth = ImageLoader.images[64].getWidth();
			g.drawImage(ImageLoader.images[21], 0, status_bar_h, Graphics.TOP | Graphics.LEFT);
			g.drawImage(ImageLoader.images[8], 0, 0, Graphics.TOP | Graphics.LEFT);
			g.drawImage(ImageLoader.images[7], 0, TwentyFour.screenHeight - divider_h, Graphics.TOP | Graphics.LEFT);
			g.drawImage(ImageLoader.images[64], (TwentyFour.screenWidth - panelWidth - 88) / 3 * 2 + 88, panel_h, Graphics.TOP | Graphics.LEFT);
			g.setColor(0);
			g.fillRect(0, screen_h, TwentyFour.screenWidth, 15);
			paintBackground(g);
			paintWave(g);
			paintMarks(g);
			paintFrame(g);
			g.setColor(9476784);
			g.fillRect((TwentyFour.screenWidth - panelWidth - 88) / 3 - 2, panel_h - 4, 92, 53);
			g.setColor(0);
			g.fillRect((TwentyFour.screenWidth - panelWidth - 88) / 3, panel_h, 88, 45);
			Game.paintHud(g);
			paintProgress(g, (TwentyFour.screenWidth - panelWidth - 88) / 3, panel_h);
			Game.paintDifficulty(g, difficulty);
			if (state == 211 || state == 212) 
				Game.paintResult(g, state, messageId);
			else if (state == 213) {
				Game.paintPause(g);
				if (Game.menuVisible) 
					Game.instance.paintMenu(g);
				
			}
		}
	}

	/**
	 * Draws the frame around the target column of the board.
	 * Its color shows the idle state, the last hit or the last miss.
	 */
	private void paintFrame(Graphics g) {
		int color;
		if (state == 200) {
			color = 44783;
		} else if (lastHit) {
			color = 3140907;
		} else {
			color = 10027008;
		}
		g.setColor(color);
		g.fillRect(Layout.boardX + 61, 45, 14, 2);
		g.fillRect(Layout.boardX + 61, 103, 14, 2);
		g.fillRect(Layout.boardX + 61, 45, 2, 60);
		g.fillRect(Layout.boardX + 14 - 2 + 61, 45, 2, 60);
	}

	/**
	 * Renders the board background on the given graphics context.
	 * This includes:
	 * - An outer border rectangle
	 * - The solid white board
	 * - Vertical grid lines within the board
	 * - Horizontal lines separating bands
	 * - Three shaded columns and two red ticks on the middle one
	 */
	private static void paintBackground(Graphics g) {
		g.setColor(9476784);
		g.fillRect(Layout.frameX, 41, 140, 75);
		g.setColor(16777215);
		g.fillRect(Layout.boardX, 45, 136, 60);
		int x = 3;
		g.setColor(15659769);
		for (int i = 0; i < 14; ++i) {
			g.fillRect(Layout.boardX + x, 45, 1, 60);
			x += 10;
		}
		int y = 10;
		g.setColor(44783);
		for (int j = 0; j < 5; ++j) {
			g.fillRect(Layout.boardX, 45 + y, 136, 2);
			y += 10;
			g.setColor(11714781);
		}
		g.fillRect(Layout.boardX + 63, 45, 10, 60);
		g.fillRect(Layout.boardX + 3, 45, 10, 60);
		g.fillRect(Layout.boardX + 123, 45, 10, 60);
		g.setColor(10027008);
		// The two red ticks mark the center of the target column at x offset 67.
		g.fillRect(Layout.boardX + 63 + 5 - 1, 45, 1, 5);
		g.fillRect(Layout.boardX + 63 + 5 - 1, 100, 1, 5);
	}

	/**
	 * Draws the wave as a two-pixel line through the stored levels,
	 * one segment per 5 pixels.
	 */
	private void paintWave(Graphics g) {
		int base_x_position = Layout.boardX;
		g.setColor(10027008);
		// Only 27 segments are drawn, since each one reads wave[i + 1], and wave has 28 entries.
		for (int i = 0; i < 27; ++i) {
			g.drawLine(base_x_position, levelsY[wave[i]], base_x_position + 5, levelsY[wave[i + 1]]);
			g.drawLine(base_x_position, levelsY[wave[i]] - 1, base_x_position + 5, levelsY[wave[i + 1]] - 1);
			base_x_position += 5;
		}
	}

	/**
	 * Draws small square markers on the wave where a key press was judged:
	 * green squares for hits and gray squares for misses.
	 */
	private void paintMarks(Graphics g) {
		int base_x_position = Layout.boardX;
		for (int i = 0; i < 27; ++i) {
			if (marks[i] == 1) {
				g.setColor(3140907);
				g.drawRect(base_x_position - 2, levelsY[wave[i]] - 2, 5, 5);
			} else if (marks[i] == 2) {
				g.setColor(3355443);
				g.drawRect(base_x_position - 2, levelsY[wave[i]] - 2, 5, 5);
			}
			base_x_position += 5;
		}
	}

	/**
	 * Draws a progress bar of the hits towards the goal.
	 * Reached bars are colored by their position, the remaining ones gray,
	 * centered inside the specified rectangular area.
	 */
	private void paintProgress(Graphics g, int x, int y) {
		// Bars are 3 pixels wide with 3-pixel gaps, so goal bars take 6*goal-3 pixels; with goal 8
		// that is 45, giving an inset of 21.
		int base_x_position = x + (88 - 3 * ((goal << 1) - 1)) / 2;
		y += 17;
		for (int i = 0; i < hits; ++i) {
			int color;
			if (i < 2) {
				color = 16776960;
			} else if (i < 4) {
				color = 14483250;
			} else if (i < 6) {
				color = 10092339;
			} else if (i < 8) {
				color = 3140907;
			} else {
				color = 6081323;
			}
			g.setColor(color);
			g.fillRect(base_x_position, y, 3, 10);
			base_x_position += 3 + 3;
		}
		g.setColor(3355443);
		for (int i = hits; i < goal; ++i) {
			g.fillRect(base_x_position, y, 3, 10);
			base_x_position += 3 + 3;
		}
	}

	public boolean flatStep;

	/**
	 * Shifts the wave and its markers one step to the right.
	 * Every other call inserts the baseline level, otherwise a random level,
	 * high while peak mode is on and low when it is off.
	 */
	private void shiftWave() {
		this.flatStep = !this.flatStep;
		for (int i = 27; i > 0; --i) {
			wave[i] = wave[i - 1];
			marks[i] = marks[i - 1];
		}
		// When a flat step is inserted, marks[0] keeps the value just shifted in from marks[1], so
		// a mark can appear twice.
		if (flatStep) {
			wave[0] = 9;
			return;
		}
		// Peak levels are 0..4, which are the higher positions on screen; low levels are 5..9.
		wave[0] = peakMode ? Math.abs(TwentyFour.random.nextInt()) % 5 : (5 + Math.abs(TwentyFour.random.nextInt()) % 5);
		marks[0] = 0;
	}
}
