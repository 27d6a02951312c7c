import javax.microedition.lcdui.Graphics;

public final class Monster
{
    // Tile-Position (ein Wert pro Kachel, kein Sub-Tile-Offset)
    public int tileX;
    public int tileY;

    public int dir;          // Richtung (Index in moveDirs)
    public int frame;        // aktueller Animations-Frame (0-4)
    public int timer;        // Timer für Animation und Alarm
    public int step;         // Animations-Schrittinkrement (+1 oder -1)
    public boolean active;   // sieht den Spieler

    public final GameMap map;

    public Monster(GameMap map, int x, int y)
    {
        this.map = map;
        this.tileX = x;
        this.tileY = y;
    }

    /**
     * The facing direction changes only on even frames 0, 2 and 4, the dirOffsets entries 0 to 2.
     */
    public final void update()
    {
        // Animation: Vorwärts/Rückwärts durch Frames 0→1→2→3→4→3→2→1→0...
        if (this.timer < 0)
        {
            this.frame += this.step;
            // Frame bounces between 0 and 4; odd frames last 10 ticks and even ones 50.
            if (this.frame >= 4) this.step = -1;
            if (this.frame <= 0) this.step = 1;
            if ((this.frame & 1) == 0)
            {
                // Gerade Frames: längere Pause, neue Blickrichtung
                this.timer = 50;
                this.dir = GameMap.dirOffsets[this.frame >> 1];
            }
            else
            {
                this.timer = 10;
            }
        }
        else
        {
            this.timer--;
        }

        if (this.active)
        {
            // While active the timer also counts down here, so it drops by two per tick; alarm
            // lasts about 20 ticks from 40.
            this.timer--;
            if (this.timer < 0)
            {
                this.active = false;
            }
            else
            {
                // Alarm: nahe Gegner (bis 3 Kacheln) alarmieren
                for (int i = 0; i < this.map.monsters.length; i++)
                {
                    if (!this.map.monsters[i].alerted &&
                        this.map.monsters[i].state != 1 &&
                        this.map.monsters[i].state != 0 &&
                        Math.abs(this.tileX - this.map.monsters[i].tileX) < 4 &&
                        Math.abs(this.tileY - this.map.monsters[i].tileY) < 4)
                    {
                        this.map.monsters[i].alerted = true;
                        this.map.monsters[i].alertTimer = 50;
                        this.map.monsters[i].setState(2);
                    }
                }
            }
        }
        else
        {
            // The sound plays and the timer is reset only on the tick the player is first seen.
            this.active = hasLineOfSight();
            if (this.active)
            {
                TwentyFour.sound.play(8);
                this.timer = 40;
            }
        }
    }

    // Sichtfeld-Prüfung in Blickrichtung, bis zum ersten blockierenden Tile
    private boolean hasLineOfSight()
    {
        int dx = this.map.moveDirs[this.dir << 1];
        int dy = this.map.moveDirs[(this.dir << 1) + 1];
        // Gerade Frames = volle Sichtweite (3 Kacheln)
        int range = (this.frame & 1) == 0 ? 3 : 1;
        // Ungerade Frames = Übergang, Sichtweite 1

        for (int i = 1; i <= range; i++)
        {
            int checkX = this.tileX + (dx == -1 ? -i : (dx == 1 ? i : 0));
            int checkY = this.tileY + (dy == -1 ? -i : (dy == 1 ? i : 0));

            if (checkX < 0 || checkY < 0) return false;
            if (checkX >= this.map.tiles[0].length) return false;
            // The wall check uses the row below the monster together with checkX, and the
            // monster's own column together with checkY; tiles at 22 or above block.
            if (this.map.tiles[this.tileY + 1][checkX] >= 22) return false;
            if (checkY >= this.map.tiles.length) return false;
            if (this.map.tiles[checkY][this.tileX] >= 22) return false;

            if (this.map.player.tileX == checkX && this.map.player.tileY == checkY)
            {
                return true;
            }
        }
        return false;
    }

    // Monster-Zeichnen mit Frame-Clipping (Frames nebeneinander)
    public final void draw(Graphics graphics)
    {
        // Tiles are 16 pixels; the sprite is drawn 4 pixels above the tile top.
        int screenX = ((this.tileX - this.map.cameraX) << 4) + this.map.offsetX;
        int screenY = ((((this.tileY - this.map.cameraY) << 4) - 8) + this.map.offsetY) + 4;

        if (screenX > TwentyFour.screenWidth ||
            screenX + 16 < 0 ||
            screenY > TwentyFour.screenHeight ||
            screenY + 16 < 0)
        {
            return;
        }

        // Nur den aktuellen Frame zeichnen (Clip-Region)
        graphics.setClip(screenX, screenY, 16, 16);
        // The sprite strip holds the frames side by side, so shifting left by frame*16 under the
        // clip shows one 16-pixel frame.
        graphics.drawImage(ImageLoader.images[67], screenX - this.frame * 16, screenY, Graphics.TOP | Graphics.LEFT);
        // Resets the clip so later drawing is not restricted to this sprite.
        graphics.setClip(0, 0, TwentyFour.screenWidth, TwentyFour.screenHeight);

        if (this.active)
        {
            // Rotes Ausrufezeichen über dem Monster
            graphics.setColor(0xFF0000);
            graphics.fillRect(screenX + 7, screenY - 12, 2, 6);
            graphics.fillRect(screenX + 7, screenY - 4, 2, 2);
        }
    }
}
