/*
 * Shows a splash screen until any key is pressed, then hands over to the menu. A thread started in
 * the constructor calls repaint about every 10 ms; each paint redraws the image and text into an
 * offscreen buffer and copies it to the screen. keyPressed clears the shared running flag, which
 * ends the loop and calls showMenu on that thread.
 */
import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SplashCanvas extends Canvas implements Runnable {

	/**
	 * volatile because keyPressed writes it on the event thread while the render thread reads it.
	 */
	private volatile boolean running = true;
	private Image buffer;
	private Graphics bufferGraphics;
	private TTMIDlet midlet;
	private Image splashImage;
	private int lineHeight;
	private Font font;
	
	public SplashCanvas(TTMIDlet m) {
		
		midlet=m;
		
		loadResources();
		
		Thread renderThread = new Thread(this);
		renderThread.start();
		
	}
	
	private void loadResources() {
		
		buffer = Image.createImage(getWidth(),getHeight());
		bufferGraphics = buffer.getGraphics();
		// A failed load is only logged.
		try {
			splashImage=Image.createImage("/splash.png");
		} catch (IOException e) {
			System.err.println("Failed loading image!");
		}
		font = Font.getFont(Font.FACE_SYSTEM,Font.STYLE_PLAIN,Font.SIZE_SMALL);
		// Two pixels of spacing per text line; the three lines stack up from the bottom edge.
		lineHeight = font.getHeight()+2;
		bufferGraphics.setFont(font);
		
	}

	public final void run() {

		try {
			while(running) {
				long start = System.currentTimeMillis();
				repaint();
				long cycleTime = System.currentTimeMillis()-start;
				if(cycleTime<10) {
					try {
						Thread.sleep(10-cycleTime);
					} catch (InterruptedException ex) {
					}
				}
			}
			midlet.showMenu();
		} catch (Exception e) {
			System.out.println("App exception: " + e);
			e.printStackTrace();
		}
		
	}
	
	private void drawSplash() {
		
		bufferGraphics.setColor(0xffffff);
		bufferGraphics.fillRect(0,0,getWidth(),getHeight());
		bufferGraphics.drawImage(splashImage, getWidth()/2, getHeight()/2-10, Graphics.HCENTER|Graphics.VCENTER);
		
		bufferGraphics.setColor(0x000088);
		bufferGraphics.drawString("(C) 2006", getWidth()/2, getHeight()-lineHeight*3, Graphics.HCENTER|Graphics.TOP);
		bufferGraphics.drawString("Alex Sample", getWidth()/2, getHeight()-lineHeight*2, Graphics.HCENTER|Graphics.TOP);
		bufferGraphics.setColor(0x0000ff);
		bufferGraphics.drawString("Press a key", getWidth()/2, getHeight()-lineHeight*1, Graphics.HCENTER|Graphics.TOP);
		
	}

	protected final void paint(Graphics gfx) {
		
		drawSplash();
		gfx.drawImage(buffer,0,0,Graphics.TOP|Graphics.LEFT);
		
	}
	
	protected final void keyPressed(int keyCode) {
		
		running = false;
		
	}
	
}
