/*
 * Draws strings from a bitmap font resource made of glyph records followed by a PNG atlas. The
 * constructor fills glyphs and image, draw shifts the origin by the anchor using measure and
 * height, and drawGlyphs paints each glyph through its own clip, restoring the caller's clip
 * afterwards.
 */
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BitmapFont2
{
	private Image image;
	/**
	 * Indexed by character code; each entry is null or {atlas x, atlas y, width, height, top
	 * offset}.
	 */
	private int[][] glyphs;
	private int spacing = 1;
	/**
	 * Line height used for vertical anchoring.
	 */
	private int height;

	private BitmapFont2(String fileName, int glyphHeightHint)
	{
		try
		{
			this.height = glyphHeightHint;
			InputStream in = null;
			if ((in = getClass().getResourceAsStream(fileName)) == null)
				throw new IOException();
        
			int size = 0;
			try
			{
				// available() is only a first guess at the size: it may report less than the whole
				// resource, and a read may return only part of it, so reading goes on to the end.
				size = in.available();
			}	catch (IOException e)
			{
				e.printStackTrace();
			}
			
			ByteArrayOutputStream bytes = new ByteArrayOutputStream(size);
			byte[] data = new byte[256];
			
			try
			{
				for (int n; (n = in.read(data)) != -1;)
					bytes.write(data, 0, n);
			} catch (IOException e)
			{
				e.printStackTrace();
			}
			data = bytes.toByteArray();
			
			try
			{
				if (in != null)
					in.close();
			}	catch (IOException e)
			{
				e.printStackTrace();
			}
			
			glyphs = new int[256][];
			
			// 6-byte glyph records precede the embedded PNG image
			int i=0;
			// Stops at the PNG signature; a later record for the same code replaces the earlier
			// one, and a file without the signature fails with an index error.
			while (!((data[i]&0xFF) == 0x89 && 
							(data[i+1]&0xFF) == 0x50 && 
							(data[i+2]&0xFF) == 0x4E &&
							(data[i+3]&0xFF) == 0x47))
			{
				glyphs[data[i]&0xFF] = new int[5];
				glyphs[data[i]&0xFF][0] = data[i+1]&0xFF;
				glyphs[data[i]&0xFF][1] = data[i+2]&0xFF;
				glyphs[data[i]&0xFF][2] = data[i+3]&0xFF;
				glyphs[data[i]&0xFF][3] = data[i+4]&0xFF;
				glyphs[data[i]&0xFF][4] = data[i+5]&0xFF;
				i+=6;
			}
			byte[] pngData = new byte[data.length-i];
			System.arraycopy(data, i, pngData, 0, data.length-i);
			image = Image.createImage(pngData, 0, pngData.length);
		}
		catch (Throwable t)
		{
			// Failures, checked or not, reach the caller of load unwrapped.
			throw rethrow(t);
		}
	}
	
	/**
	 * Builds the font from a class resource with a line height of 15.
	 */
	public static BitmapFont2 load(String fileName, int heightHint) throws IOException {
		return new BitmapFont2(fileName, 15);
	}

	/**
	 * The horizontal anchor must be exactly one of HCENTER, LEFT or RIGHT and the vertical one
	 * exactly one of VCENTER, TOP or BOTTOM; otherwise, or on null input, nothing is drawn because
	 * the exceptions are swallowed.
	 */
	public final void draw(Graphics g, String text, int x, int y, int anchor)
	{
		try
		{
			switch (anchor & 8 | anchor & 4 | anchor & 1)
			{
				default:
					throw new IllegalArgumentException();
				case 1:
				case 4:
				case 8:
					switch (anchor & 0x10 | anchor & 0x20 | anchor & 0x2)
					{
						default:
							throw new IllegalArgumentException();
						case 2:
						case 0x10:
						case 0x20:
							// With RIGHT|BOTTOM, a width of 40 and a height of 15, the text starts
							// 40 pixels left and 15 up; HCENTER would shift x by 20.
							int j = this.measure(text);
							int k = 0;
							if ((anchor & 0x8) != 0)
								k = -j;
							else if ((anchor & 0x1) != 0)
								k = -(j >> 1);
							x += k;
							int m = this.height;
							int l = 0;
							if ((anchor & 0x20) != 0)
								l = -m;
							else if ((anchor & 0x2) != 0)
								l = -(m >> 1);
							y += l;
							this.drawGlyphs(g, text, x, y, this.spacing);
					}
			}
		}
		catch (NullPointerException e)
		{

		}
		catch (IllegalArgumentException e)
		{

		}
	}

	private void drawGlyphs(Graphics g, String text, int x, int y, int space)
	{
		int[] clip;
		(clip = new int[4])[0] = g.getClipX();
		clip[1] = g.getClipY();
		clip[2] = g.getClipWidth();
		clip[3] = g.getClipHeight();
		Graphics graphics = g;
		String str = text;
		int j = space;

		int offX = 0;
		for (int k = 0; k < str.length(); k++)
		{
			try
			{
				int ch = str.charAt(k) & 0x7fffffff;
				// map typographic quotes and dashes to their ASCII glyphs, skip other wide chars
				if (ch > 255)
				{
					switch (ch)
					{
						case 8217:
							ch = 39;
							break;
						case 8211:
							ch = 45;
							break;
						case 8220:
							ch = 34;
							break;
						case 8221:
							ch = 34;
							break;
						default:
							continue;
					}
				}
				
				int clipX = clip[0];
				int clipY = clip[1];
				int clipW = clip[2];
				int clipH = clip[3];
				// A code without a record throws here, before the clip changes, so it is reported
				// below and adds no advance.
				int glyphY = y + glyphs[ch][4];
				int glyphW = glyphs[ch][2];
				int glyphH = glyphs[ch][3];
				int glyphX = x + offX;
				int[] glyphClip = new int[4];
		
				glyphClip[0] = (clipX > glyphX ? clipX : glyphX);
				glyphClip[1] = (clipY > glyphY ? clipY : glyphY);
				
				int right = (clipX + clipW < glyphX + glyphW ? clipX + clipW : glyphX + glyphW);
				int bottom = (clipY + clipH < glyphY + glyphH ? clipY + clipH : glyphY + glyphH);
				glyphClip[2] = (right - glyphClip[0]);
				glyphClip[3] = (bottom - glyphClip[1]);
				
				graphics.setClip(glyphClip[0], glyphClip[1], glyphClip[2], glyphClip[3]);
				
				// Drawing the whole atlas offset by the glyph's atlas position puts its cell at
				// (glyphX, glyphY) inside the clip; 20 is TOP|LEFT.
				graphics.drawImage(image, x + offX - glyphs[ch][0], y - glyphs[ch][1] + glyphs[ch][4], 20);
				
				// Spaces advance 3 more than their glyph width.
				offX += glyphs[ch][2] + j;
				
				if (ch == ' ')
					offX += 3;
					
			}
			catch (NullPointerException e)
			{
				System.out.println("'"+str.charAt(k)+"'("+k+") cannot be found in the font.");
			}
		}
		graphics.setClip(clip[0], clip[1], clip[2], clip[3]);
	}

	/**
	 * Adds width plus spacing for each glyph and 3 plus spacing for each space, then drops the
	 * last spacing: "ab" with widths 5 and 6 gives 12. Missing codes add nothing, and an empty
	 * string gives -spacing.
	 */
	private int measure(String str)
	{
		int j = 0;
		for (int k = 0; k < str.length(); k++)
		{
			try
			{
				// Any character above 255 makes the width the line height, ignoring the rest of
				// the string.
				if((str.charAt(k)&0x7fffffff) > 255)
				{
					return height;
				}
				if (str.charAt(k) == ' ')
					j = j + 3 + spacing;
				else
					j = j + (glyphs[(str.charAt(k)&255)][2]) + spacing;
					
			} catch (NullPointerException e)
			{
					
			}
		}
		j -= spacing;
		return j;
	}

	// rethrows a checked exception without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
	{
		throw (T) thrown;
	}
}
