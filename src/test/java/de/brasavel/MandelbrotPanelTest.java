package de.brasavel;

import static org.junit.Assert.assertEquals;

import java.awt.Color;
import java.awt.Frame;
import java.awt.image.BufferedImage;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The rules of MandelbrotPanel.calculate: the proportional fit and the escape colouring.
 */
public class MandelbrotPanelTest
{
    /** Never shown; it gives the panels the peer that createImage needs. */
    private static Frame frame;

    @BeforeClass
    public static void createFrame()
    {
        frame = new Frame();
        frame.addNotify();
    }

    @AfterClass
    public static void disposeFrame()
    {
        frame.dispose();
    }

    private static BufferedImage calculate(MandelbrotPanel panel, int width, int height)
    {
        frame.add(panel);
        panel.setSize(width, height);
        panel.calculate(width, height);
        final BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        panel.paint(image.getGraphics());
        frame.remove(panel);
        return image;
    }

    @Test
    public void proportionalFitShrinksTheFinerAxis()
    {
        // The view is 3.2 by 2.4 on 400 by 200 pixels. The coarser step, max(3.2/400, 2.4/200) =
        // 0.012, serves both axes, so x gets 3.2/0.012 = 266 pixels.
        final BufferedImage image = calculate(new MandelbrotPanel(null, -0.5, 0, 3.2f, 2.4f, 64, true), 400, 200);
        int painted = 0;

        for( int x = 0; x < 400; x++ )
            if( image.getRGB(x, 100) != 0 )
                painted++;

        // Centred in 400 pixels, the 266 painted columns leave 67 transparent columns on each
        // side, so columns 66 and 333 stay 0.
        assertEquals(266, painted);
        assertEquals(0, image.getRGB(66, 100));
        assertEquals(0, image.getRGB(333, 100));
    }

    /** The colour of the single pixel c=(re/0), with hue offset 0.9 and hue range 0.5. */
    private static int colorAt(double re, int colors, float superHue)
    {
        final MandelbrotPanel panel = new MandelbrotPanel(null, re, 0, 0.001, 0.001, colors, false);
        panel.setHueOffset(0.9f);
        panel.setHueRange(0.5f);
        panel.setSuperHue(superHue);
        return calculate(panel, 1, 1).getRGB(0, 0);
    }

    @Test
    public void escapeStepGivesTheHue()
    {
        // c=1 escapes at step 1: 1/4*0.5+0.9 = 1.025 is wrapped to 0.025.
        assertEquals(Color.getHSBColor(1f / 4 * 0.5f + 0.9f - 1, 1, 1).getRGB(), colorAt(1, 4, 0));
        // c=3 escapes at step 0 and gets the hue offset alone.
        assertEquals(Color.getHSBColor(0.9f, 1, 1).getRGB(), colorAt(3, 4, 0));
    }

    @Test
    public void pointsThatNeverEscapeGetSuperHue()
    {
        // A super hue of 0 paints non-escaping points black rather than with HSB hue 0, which
        // would be red.
        assertEquals(Color.BLACK.getRGB(), colorAt(0, 4, 0));
        assertEquals(Color.getHSBColor(0.5f, 1, 1).getRGB(), colorAt(0, 4, 0.5f));
        // With a colour depth of 1, c=1 has no step left to escape.
        assertEquals(Color.BLACK.getRGB(), colorAt(1, 1, 0));
    }
}
