/*
 * End-to-end tests start the program through Mandelbrot.main, or for the applet test through
 * setStub, init and start, and then drive its buttons, checkbox, sliders and panel with AWT events
 * dispatched by hand. After each action that may start a calculation, they join the Mandelbrot's
 * private "thread" field, so assertions always see a finished picture. Results are read back in
 * two ways: by painting the panel into an image, and from the panel's view getters. Each test sets
 * the default Locale, and tearDown restores the saved one and disposes the frame.
 */
package de.brasavel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.applet.AppletContext;
import java.applet.AppletStub;
import java.awt.Button;
import java.awt.Checkbox;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Label;
import java.awt.Scrollbar;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.AdjustmentEvent;
import java.awt.event.ItemEvent;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.junit.After;
import org.junit.Test;

/**
 * Starts the program as a user does and drives its controls with events.
 */
@SuppressWarnings("removal")
public class MandelbrotTest
{
    /**
     * Captured once at class load, so tearDown can undo the Locale.setDefault that every test
     * performs.
     */
    private static final Locale locale = Locale.getDefault();
    private Frame               frame;
    private Mandelbrot          mandelbrot;
    private MandelbrotPanel     panel;

    /**
     * The locale must be set before main, because the German test shows that titles and labels
     * follow the default locale at start.
     */
    private void startProgram(Locale language) throws Exception
    {
        Locale.setDefault(language);
        // Frames that already existed are listed first, so the frame main creates is the one
        // missing from this snapshot; earlier tests' disposed frames may still be returned by
        // getFrames.
        final List<Frame> before = Arrays.asList(Frame.getFrames());
        Mandelbrot.main(new String[0]);

        for( Frame f : Frame.getFrames() )
            if( !before.contains(f) )
                frame = f;

        // Relies on the Mandelbrot component being the frame's first child.
        mandelbrot = (Mandelbrot) frame.getComponent(0);
        panel = mandelbrot.getMandelbrotPanel();
        // main can return while the first picture is still being calculated, so the test waits
        // before any assertion reads it.
        waitForCalculation();
    }

    @After
    public void tearDown()
    {
        Locale.setDefault(locale);

        if( frame != null )
            frame.dispose();
    }

    /**
     * join returns at once if the thread has already ended; a null field means no calculation was
     * started.
     */
    private void waitForCalculation() throws Exception
    {
        final Field field = Mandelbrot.class.getDeclaredField("thread");
        field.setAccessible(true);
        final Thread thread = (Thread) field.get(mandelbrot);

        if( thread != null )
            thread.join();
    }

    /**
     * Depth-first search in component order that returns the first match. A null label matches any
     * instance of the type. Otherwise the label is read from a Button or, failing that, through a
     * Checkbox cast, so labelled searches only suit those two types.
     */
    private static <T extends Component> T find(Container container, Class<T> type, String label)
    {
        for( Component c : container.getComponents() )
        {
            if( type.isInstance(c) && ( label == null || label.equals(c instanceof Button ? ( (Button) c ).getLabel() : ( (Checkbox) c ).getLabel()) ) )
                return type.cast(c);

            if( c instanceof Container )
            {
                final T found = find((Container) c, type, label);

                if( found != null )
                    return found;
            }
        }
        return null;
    }

    private Button button(String label)
    {
        return find(frame, Button.class, label);
    }

    /**
     * dispatchEvent runs the listeners on this thread before returning, so any calculation they
     * start is already in the field that waitForCalculation joins.
     */
    private void click(String label) throws Exception
    {
        final Button b = button(label);
        b.dispatchEvent(new ActionEvent(b, ActionEvent.ACTION_PERFORMED, label));
        waitForCalculation();
    }

    /**
     * Scrollbar.setValue notifies no AdjustmentListener, so the event a user's drag would cause is
     * dispatched by hand.
     */
    private void slide(Scrollbar scrollbar, int value)
    {
        scrollbar.setValue(value);
        scrollbar.dispatchEvent(new AdjustmentEvent(scrollbar, AdjustmentEvent.ADJUSTMENT_VALUE_CHANGED, AdjustmentEvent.TRACK, value));
    }

    /** Opens More Options and returns its six sliders in the order they are shown. */
    private Scrollbar[] openMoreOptions() throws Exception
    {
        click("More Options");
        final Dialog dialog = moreOptionsDialog();
        final Scrollbar[] sliders = new Scrollbar[6];

        // Assumes each of the dialog's first six children is a container holding one Scrollbar.
        for( int i = 0; i < 6; i++ )
            sliders[i] = find((Container) dialog.getComponent(i), Scrollbar.class, null);
        return sliders;
    }

    private Dialog moreOptionsDialog()
    {
        for( Window w : frame.getOwnedWindows() )
            if( "More Options".equals(( (Dialog) w ).getTitle()) )
                return (Dialog) w;
        return null;
    }

    /**
     * A new ARGB image starts with every pixel 0, so a pixel still 0 afterwards was never painted;
     * the proportional test relies on this.
     */
    private BufferedImage painted()
    {
        final BufferedImage image = new BufferedImage(panel.getWidth(), panel.getHeight(), BufferedImage.TYPE_INT_ARGB);
        panel.paint(image.getGraphics());
        return image;
    }

    /** The colour painted at the point c=(re/im) of the panel's view, in square pixels. */
    private int colorAt(double re, double im)
    {
        // One unit per pixel on both axes, the coarser of the two: for a 400x200 panel and a
        // 3.2x2.4 view, max(0.008, 0.012) gives 0.012. The offset from the view centre is counted
        // from the panel centre and truncated toward zero.
        final double prec = Math.max(panel.getRangeX() / panel.getWidth(), panel.getRangeY() / panel.getHeight());
        return painted().getRGB(panel.getWidth() / 2 + (int) ( ( re - panel.getX0() ) / prec ), panel.getHeight() / 2 + (int) ( ( im - panel.getY0() ) / prec ));
    }

    /** The panel's view as c0x, c0y, rangeX and rangeY. */
    private String view()
    {
        // The string form lets two views be compared exactly with assertEquals.
        return Arrays.toString(new double[] { panel.getX0(), panel.getY0(), panel.getRangeX(), panel.getRangeY() });
    }

    private void assertStartView()
    {
        // 3.2f and 2.4f are widened to double here, so the expected values are 3.200000047683716
        // and 2.4000000953674316, as the panel holds them.
        assertEquals(Arrays.toString(new double[] { -0.5, 0, 3.2f, 2.4f }), view());
    }

    /** Drags from (x0, y0) to (x1, y1), measured from the panel centre, and waits for the redraw. */
    private void drag(int x0, int y0, int x1, int y1) throws Exception
    {
        // Offsets are added to the panel centre. No press is sent: the two drag events give the
        // start and end points, and the release carries a click count of 1.
        final int x = panel.getWidth() / 2, y = panel.getHeight() / 2;
        panel.dispatchEvent(new MouseEvent(panel, MouseEvent.MOUSE_DRAGGED, 0, 0, x + x0, y + y0, 0, false));
        panel.dispatchEvent(new MouseEvent(panel, MouseEvent.MOUSE_DRAGGED, 0, 0, x + x1, y + y1, 0, false));
        panel.dispatchEvent(new MouseEvent(panel, MouseEvent.MOUSE_RELEASED, 0, 0, x + x1, y + y1, 1, false));
        waitForCalculation();
    }

    /** Drags a rectangle 100 pixels wide from 40 left of and above the panel centre. */
    private void zoom() throws Exception
    {
        // The dragged width is 100 pixels and its left edge is 40 left of centre, so the new
        // centre lies 10 pixels right of the old one; the 140-pixel drag height is not what the
        // view takes.
        drag(-40, -40, 60, 100);
    }

    @Test
    public void startShowsTheSetAndEnablesTheButtons() throws Exception
    {
        startProgram(Locale.ENGLISH);
        assertEquals("Mandelbrot Set", frame.getTitle());
        assertStartView();
        assertEquals(Color.BLACK.getRGB(), colorAt(-0.2, 0));
        assertNotEquals(Color.BLACK.getRGB(), colorAt(0.8, 0.8));
        assertTrue(button("Reset").isEnabled());
        assertTrue(button("Draw again").isEnabled());
        assertTrue(button("New Window").isEnabled());
        assertFalse(button("Back").isEnabled());
    }

    @Test
    public void draggedRectangleBecomesTheView() throws Exception
    {
        startProgram(Locale.ENGLISH);
        final int w = panel.getWidth(), h = panel.getHeight();
        // Computed from the same float constants the start view uses, so prec matches the panel's
        // own scale.
        final double prec = Math.max(3.2f / w, 2.4f / h);
        zoom();
        // The selection keeps the panel's aspect ratio: 100 pixels wide gives 100*h/w high.
        final int dy = 100 * h / w;
        // The picture is centred to within a pixel, so the centre is checked to within two.
        assertEquals(-0.5 + 10 * prec, panel.getX0(), 2 * prec);
        // Worked example for a 400x300 panel: dy = 75, and integer division gives 75/2 - 40 = -3
        // pixels, so the expected c0y is -3*prec.
        assertEquals(( dy / 2 - 40 ) * prec, panel.getY0(), 2 * prec);
        assertEquals(100 * prec, panel.getRangeX(), prec);
        assertEquals(dy * prec, panel.getRangeY(), prec);
        assertTrue(button("Back").isEnabled());

        // A drag one pixel along x has no height: it zooms nowhere and the picture is drawn again.
        final String zoomed = view();
        // Start and end share a row, so the selection has zero height.
        drag(0, 0, 1, 0);
        assertEquals(zoomed, view());
        assertTrue(button("Draw again").isEnabled());
    }

    @Test
    public void backReturnsToThePreviousViews() throws Exception
    {
        startProgram(Locale.ENGLISH);
        zoom();
        final String first = view();
        zoom();
        click("Back");
        assertEquals(first, view());
        assertTrue(button("Back").isEnabled());
        click("Back");
        assertStartView();
        assertFalse(button("Back").isEnabled());
    }

    @Test
    public void resetGivesTheStartView() throws Exception
    {
        startProgram(Locale.ENGLISH);
        zoom();
        click("Reset");
        assertStartView();
        assertFalse(button("Back").isEnabled());
    }

    @Test
    public void drawAgainPaintsTheSetInSuperHue() throws Exception
    {
        startProgram(Locale.ENGLISH);
        // The fourth slider is super hue. Its value maps to value/1024 (see
        // moreOptionsSetsColorsAndHues), so 512 gives 0.5, and the point -0.2, which never
        // escapes, must be painted with hue 0.5.
        slide(openMoreOptions()[3], 512);
        click("Draw again");
        assertEquals(Color.getHSBColor(0.5f, 1, 1).getRGB(), colorAt(-0.2, 0));
        assertFalse(button("Back").isEnabled());
    }

    @Test
    public void proportionalKeepsSquarePixelsAndUncheckedFillsThePanel() throws Exception
    {
        startProgram(Locale.ENGLISH);
        final int w = panel.getWidth(), h = panel.getHeight();
        BufferedImage image = painted();
        // Each loop walks inward from one edge along the middle row or column until it meets the
        // first painted pixel.
        int left = 0, right = w - 1, top = 0, bottom = h - 1;

        while( image.getRGB(left, h / 2) == 0 )
            left++;

        while( image.getRGB(right, h / 2) == 0 )
            right--;

        while( image.getRGB(w / 2, top) == 0 )
            top++;

        while( image.getRGB(w / 2, bottom) == 0 )
            bottom--;

        // Background beside the picture, which is centred and has the view's 4:3 shape.
        assertTrue(left + top > 0);
        assertEquals(left, w - 1 - right, 1);
        assertEquals(top, h - 1 - bottom, 1);
        // The painted width over the painted height must match the view's 4:3 shape to within
        // 0.01.
        assertEquals(3.2 / 2.4, ( right - left + 1.0 ) / ( bottom - top + 1 ), 0.01);

        final Checkbox prop = find(frame, Checkbox.class, "proportional");
        // Checkbox.setState fires no ItemEvent, so the deselection is dispatched by hand.
        prop.setState(false);
        prop.dispatchEvent(new ItemEvent(prop, ItemEvent.ITEM_STATE_CHANGED, prop, ItemEvent.DESELECTED));
        click("Draw again");
        image = painted();
        // With proportional off, opposite corners are painted, so the picture reaches the panel's
        // edges.
        assertTrue(image.getRGB(0, 0) != 0 && image.getRGB(w - 1, h - 1) != 0);
    }

    @Test
    public void moreOptionsSetsColorsAndHues() throws Exception
    {
        startProgram(Locale.ENGLISH);
        final Scrollbar[] sliders = openMoreOptions();
        final Dialog dialog = moreOptionsDialog();
        assertTrue(dialog.isVisible());
        assertFalse(button("More Options").isEnabled());

        // 256, 512 and 768 yield 0.25, 0.5 and 0.75 below, showing a scale of value/1024.
        slide(sliders[0], 100);
        assertEquals(100, panel.getColors());
        assertEquals("Colordepth 100", find(frame, Label.class, null).getText().trim());
        // The third child of the first slider row is the label that shows its number.
        assertEquals("100", ( (Label) ( (Container) dialog.getComponent(0) ).getComponent(2) ).getText().trim());
        slide(sliders[1], 256);
        slide(sliders[2], 512);
        slide(sliders[3], 768);
        assertEquals(0.25f, panel.getHueOffset(), 0);
        assertEquals(0.5f, panel.getHueRange(), 0);
        assertEquals(0.75f, panel.getSuperHue(), 0);

        // Closing through the window event must both hide the dialog and enable More Options
        // again.
        dialog.dispatchEvent(new WindowEvent(dialog, WindowEvent.WINDOW_CLOSING));
        assertFalse(dialog.isVisible());
        assertTrue(button("More Options").isEnabled());
    }

    @Test
    public void newWindowShowsTheViewWidenedToSquarePixels() throws Exception
    {
        startProgram(Locale.ENGLISH);
        // With the fifth slider at 1000, the new window is expected to be 1016x640 and its panel
        // 1000 pixels wide.
        slide(openMoreOptions()[4], 1000);
        final List<Window> before = Arrays.asList(frame.getOwnedWindows());
        click("New Window");
        Dialog window = null;

        for( Window w : frame.getOwnedWindows() )
            if( !before.contains(w) )
                window = (Dialog) w;

        assertEquals("Mandelbrot", window.getTitle());
        assertEquals(1016, window.getWidth());
        assertEquals(640, window.getHeight());
        final MandelbrotPanel newPanel = (MandelbrotPanel) window.getComponent(0);
        assertEquals(-0.5, newPanel.getX0(), 0);
        // rangeY stays 2.4, and at square pixels the width is 2.4/576 per pixel times 1000 pixels,
        // about 4.167.
        assertEquals((double) 2.4f / 576 * 1000, newPanel.getRangeX(), 1e-9);
        assertEquals(2.4f, newPanel.getRangeY(), 0);

        window.dispatchEvent(new WindowEvent(window, WindowEvent.WINDOW_CLOSING));
        // isDisplayable being false means the window was disposed, not merely hidden.
        assertFalse(window.isDisplayable());
    }

    @Test
    public void germanTitleAndLabels() throws Exception
    {
        startProgram(Locale.GERMAN);
        assertEquals("Mandelbrot Menge", frame.getTitle());

        // The label is passed as the message, so a failure names the missing button.
        for( String label : new String[] { "Grundbild", "Zurueck", "Aktualisieren", "Neues Fenster", "Weitere Einstellungen" } )
            assertTrue(label, button(label) != null);

        assertTrue(find(frame, Label.class, null).getText().startsWith("Farbtiefe"));
    }

    @Test
    public void appletReportsThroughTheStatusLine() throws Exception
    {
        // Set before init, so the status texts are the English ones listed below.
        Locale.setDefault(Locale.ENGLISH);
        final List<String> texts = new ArrayList<String>();
        // The proxy records every showStatus text in call order; any other method returns null.
        final AppletContext context = (AppletContext) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { AppletContext.class },
                (proxy, method, args) -> {
                    if( method.getName().equals("showStatus") )
                        texts.add((String) args[0]);
                    return null;
                });
        // The same order as AppletViewer: the stub before init, the applet in a visible frame, and
        // start last.
        mandelbrot = new Mandelbrot();
        mandelbrot.setStub((AppletStub) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { AppletStub.class },
                (proxy, method, args) -> method.getName().equals("getAppletContext") ? context : null));
        frame = new Frame();
        frame.setSize(640, 480);
        frame.add(mandelbrot);
        mandelbrot.init();
        frame.setVisible(true);
        mandelbrot.start();
        waitForCalculation();
        panel = mandelbrot.getMandelbrotPanel();

        final List<String> expected = new ArrayList<String>();
        expected.add("calculating ...");

        // Progress is expected in steps of 10, from 10% to 90%.
        for( int percent = 10; percent < 100; percent += 10 )
            expected.add(percent + "%");

        // The final text prints the start view; the float constants widened to double give the
        // long decimals.
        expected.add("c=(-0.5/0.0) Range=(3.200000047683716x2.4000000953674316)");
        assertEquals(expected, texts);

        zoom();
        assertEquals("c=(" + panel.getX0() + "/" + panel.getY0() + ") Range=(" + panel.getRangeX() + "x" + panel.getRangeY() + ")", texts.get(texts.size() - 1));
        // The status line after a zoom must differ from the start view's text.
        assertNotEquals(expected.get(10), texts.get(texts.size() - 1));
    }
}
