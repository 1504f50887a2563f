package com.mm.app;

import com.velrero.ConnectionSettings;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class AboutCanvas extends Canvas {

	ConnectionSettings info = null;

	protected void paint(Graphics g) {

		int h = getHeight();
		int w = getWidth();
		g.setColor(Integer.MAX_VALUE);
		g.fillRect(0, 0, w, h);
		g.setColor(0);
		Font font = Font.getFont(0, Font.STYLE_BOLD, 0);
		g.setFont(font);
		int x = w / 2;
		int y = 1;
		// Centring is done by hand: the left edge is x minus half the string's width, and the
		// anchor is TOP|LEFT.
		g.drawString(info.getName(), x - font.stringWidth(info.getName())
				/ 2, y, Graphics.TOP | Graphics.LEFT);
		y += font.getHeight();
		g.drawLine(10, y, w - 10, y);
		y += 5;
		font = Font.getFont(0, Font.STYLE_PLAIN, Font.SIZE_SMALL);
		g.setFont(font);

		String str = "Version: " + info.getVersion();
		g.drawString(str, x - font.stringWidth(str) / 2, y, Graphics.TOP
				| Graphics.LEFT);
		y = y + font.getHeight() + 1;
		str = info.getStatus();
		g.drawString(str, x - font.stringWidth(str) / 2, y, Graphics.TOP
				| Graphics.LEFT);
		int y2 = y;
		// The footer starts three small-font lines above the bottom; if that would reach the
		// status line, it moves down one line.
		y = h - 3 * font.getHeight();
		if (y <= y2) {
			y += font.getHeight();
		}
		y += 4;
		str = "(C) " + info.getYear();
		g.drawString(str, x - font.stringWidth(str) / 2, y, Graphics.TOP
				| Graphics.LEFT);
		y += font.getHeight();
		str = info.getAuthor();
		g.drawString(str, x - font.stringWidth(str) / 2, y, Graphics.TOP
				| Graphics.LEFT);
	}

	/**
	 * @return the info
	 */
	public ConnectionSettings getInfo() {

		return info;
	}

	/**
	 * @param info
	 *            the info to set
	 */
	public void setInfo(ConnectionSettings info) {

		this.info = info;
	}

}
