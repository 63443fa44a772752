/*
 * Shows the Mandelbrot set in an AWT applet, which main can also run as a standalone program
 * inside a Frame. A MandelbrotPanel fills the centre, with action buttons below and options above,
 * and a lazily built dialog holds the colour and window-size scrollbars. Each recalculation runs
 * on a background thread. start() creates the thread, run() checks that it is still current, calls
 * calculate on the panel and records the resulting centre and ranges on a history stack.
 * View-changing listeners set the panel's coordinates and then call stop() followed by start().
 * Colour, hue, proportion and new-window-size settings live in fields shared by the main panel,
 * the dialog listeners and the new-window action.
 */
package de.brasavel;

import java.applet.Applet;
import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Checkbox;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.Scrollbar;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Locale;
import java.util.Stack;

/**
 * Creates the Mandelbrot set.
 * 
 */
public class Mandelbrot extends Applet implements Runnable
{
    private static final long        serialVersionUID   = -7047358924000065966L;
    /**
     * Starting view, which Reset restores: the centre is (-0.5, 0) and the ranges are 3.2 by 2.4,
     * a 4:3 ratio.
     */
    private static final double      iC0x               = -0.5f;
    private static final double      iC0y               = 0;
    private static final double      iRangeX             = 3.2f;
    private static final double      iRangeY             = 2.4f;
    /**
     * Default colour depth and the top of the colour-depth scrollbar's reachable range.
     */
    private static final int         iColors            = 256;
    private static final int         iMaxCol            = 4096;
    private static final int         iHueOffset         = 0;
    /**
     * Scale of the hue scrollbars; a slider value divided by this gives the 0..1 fraction used for
     * HSB hues, so 256 becomes 0.25.
     */
    private static final int         iHueRange          = 1024;                                                                                   // range 0..1024        100%
    /**
     * Upper bounds for the New Window size scrollbars.
     */
    private static final int         iMaxWinX           = 1920;
    private static final int         iMaxWinY           = 1080;
    private static final boolean     iProp              = true;
    /**
     * Every label exists as an English/German pair; the German one is used only when the default
     * locale's language equals German.
     */
    private final String             sColors_en         = "Colordepth";
    private final String             sColors_de         = "Farbtiefe";
    private final String             sRange_en          = "Range";
    private final String             sRange_de          = "Bereich";
    private final String             sCalculate_en      = "calculating";
    private final String             sCalculate_de      = "rechnet";
    private final String             sReset_en          = "Reset";
    private final String             sReset_de          = "Grundbild";
    private final String             sBack_en           = "Back";
    private final String             sBack_de           = "Zurueck";
    private final String             sRedraw_en         = "Draw again";
    private final String             sRedraw_de         = "Aktualisieren";
    private final String             sNewWin_en         = "New Window";
    private final String             sNewWin_de         = "Neues Fenster";
    private final String             sProp_en           = "proportional";
    private final String             sProp_de           = "proportional";
    private final String             sMore_en           = "More Options";
    private final String             sMore_de           = "Weitere Einstellungen";
    private final String             sHueOffset_en      = "Hue Offset";
    private final String             sHueOffset_de      = "Farbverschiebung";
    private final String             sHueRange_en       = "Hue Range";
    private final String             sHueRange_de       = "Farbspektrum";
    private final String             sSuperHue_en       = "Super Hue";
    private final String             sSuperHue_de       = "Super Farbe";
    private final String             sMaxWinX_en        = "New Window X";
    private final String             sMaxWinX_de        = "Neues Fenster X";
    private final String             sMaxWinY_en        = "New Window Y";
    private final String             sMaxWinY_de        = "Neues Fenster Y";
    private MandelbrotPanel          mandelbrotPanel;
    private Button                   resetButton, backButton;
    private Button                   redrawButton, newButton;
    private Label                    colorsValueLabel;
    private Button                   moreOptionsButton;
    /**
     * Both are set in init(), so any code that compares them, including main, must run after
     * init().
     */
    private String                   lang, lang_de;
    /**
     * The current calculation thread, or null when none is registered; run() compares itself
     * against this field before doing any work.
     */
    private Thread                   thread;
    private boolean                  isApplet           = true;
    private int                      colors             = iColors;
    private int                      hueOffset          = iHueOffset;
    private int                      hueRange           = iHueRange;
    private int                      superHue           = 0;
    private boolean                  prop               = iProp;
    /**
     * Width and height used for the next New Window; the dialog's size scrollbars change them.
     */
    private int                      newSizeX           = 768;
    private int                      newSizeY           = 576;
    private MoreOptionsDialog        moreOptionsDialog;
    /**
     * History of displayed views; after each run() the top entry describes the view currently
     * shown, and Back needs at least two entries.
     */
    private Stack<MandelbrotSetParameters> mandelbrotSetStack = new Stack<MandelbrotSetParameters>();

    /**
     * A small class to get the imported c0x, c0y, rangeX and rangeY values of the Mandelbrot Set back of the stack.
     */
    private class MandelbrotSetParameters
    {

        /**
         * Set only by the constructor and never changed afterwards, so an entry on the stack keeps
         * the view it was created for.
         */
        private double c0x;
        private double c0y;
        private double rangeX;
        private double rangeY;

        public double getC0X()
        {
            return c0x;
        }

        public double getC0Y()
        {
            return c0y;
        }

        public double getRangeX()
        {
            return rangeX;
        }

        public double getRangeY()
        {
            return rangeY;
        }

        /**
         * Takes centre x, centre y, x range and y range, in that order.
         */
        MandelbrotSetParameters(double x, double y, double rx, double ry)
        {
            this.c0x = x;
            this.c0y = y;
            this.rangeX = rx;
            this.rangeY = ry;
        }
    }

    /**
     * The Mandelbrot Set as a standalone application.
     * 
     * @param args the args
     */

    public static void main(String[] args)
    {
        // Standalone mode is switched on before start(), so run() never asks for an applet
        // context, which a program started from main does not have.
        final Mandelbrot mandelbrot = new Mandelbrot();
        mandelbrot.runsAsApplet(false);
        final Frame frame = new Frame();

        frame.addWindowListener(new WindowAdapter()
                {
                    public void windowClosing(WindowEvent e)
                    {
                        // Closing the frame ends the whole JVM, including any calculation thread
                        // still running.
                        System.exit(0);
                    }
                }
                );

        // init() has to run first because it sets lang and lang_de, which the title choice below
        // reads.
        mandelbrot.init();

        if( mandelbrot.lang.equals(mandelbrot.lang_de) )
            frame.setTitle("Mandelbrot Menge");
        else
            frame.setTitle("Mandelbrot Set");

        frame.setSize(640, 480);
        frame.add(mandelbrot);
        frame.setVisible(true);
        // Starts the first calculation thread; the buttons stay disabled until that run finishes.
        mandelbrot.start();
    }

    /**
     * Gets the mandelbrot panel.
     * 
     * @return the mandelbrot panel
     */
    public MandelbrotPanel getMandelbrotPanel()
    {
        return mandelbrotPanel;
    }

    /**
     * Runs as applet. Note: Return true as default!
     * 
     * @return true, if running as applet
     */
    public boolean runsAsApplet()
    {
        // The field starts as true, so an instance launched by a browser, where this setter is
        // never called, reports itself as an applet.
        return isApplet;
    }

    /**
     * Runs as applet.
     * 
     * @param value the value
     * @return the new value
     */
    public boolean runsAsApplet(boolean value)
    {
        isApplet = value;
        return isApplet;
    }

    /*
     * (non-Javadoc)
     * @see java.applet.Applet#init()
     */

    public void init()
    {
        // Only the language code is compared, so any German-language locale, whatever its country,
        // gets the German texts.
        lang = Locale.getDefault().getLanguage();
        lang_de = Locale.GERMAN.getLanguage();
        // The panel receives this applet as its first argument, and the starting view, colour
        // depth and proportional flag.
        mandelbrotPanel = new MandelbrotPanel(this, iC0x, iC0y, iRangeX, iRangeY, colors, prop);
        // Slider values become 0..1 fractions: with the defaults the offset 0 gives 0.0 and the
        // range 1024 gives 1.0.
        float hue = ( hueOffset / (float) iHueRange );
        mandelbrotPanel.setHueOffset(hue);
        // The offset fraction is passed as super hue too; with the default fields both offset and
        // superHue are 0, so this is 0.
        mandelbrotPanel.setSuperHue(hue);
        hue = ( hueRange / (float) iHueRange );
        mandelbrotPanel.setHueRange(hue);

        final Panel optionsPanel = new Panel();
        final Panel buttonsPanel = new Panel();
        resetButton = new Button();
        backButton = new Button();
        redrawButton = new Button();
        newButton = new Button();
        final Checkbox propCheckbox = new Checkbox();
        moreOptionsButton = new Button();
        colorsValueLabel = new Label();
        propCheckbox.setState(prop);
        propCheckbox.addItemListener(new PropListener());

        if( lang.equals(lang_de) )
        {
            resetButton.setLabel(sReset_de);
            backButton.setLabel(sBack_de);
            redrawButton.setLabel(sRedraw_de);
            newButton.setLabel(sNewWin_de);
            propCheckbox.setLabel(sProp_de);
            colorsValueLabel.setText(sColors_de + " " + colors + "    ");
            moreOptionsButton.setLabel(sMore_de);
        }
        else
        {
            resetButton.setLabel(sReset_en);
            backButton.setLabel(sBack_en);
            redrawButton.setLabel(sRedraw_en);
            newButton.setLabel(sNewWin_en);
            propCheckbox.setLabel(sProp_en);
            colorsValueLabel.setText(sColors_en + " " + colors + "    ");
            moreOptionsButton.setLabel(sMore_en);
        }

        // Every action button starts disabled; run() enables Reset, Redraw and New Window after
        // its pass, and Back only when history allows.
        resetButton.setEnabled(false);
        backButton.setEnabled(false);
        redrawButton.setEnabled(false);
        newButton.setEnabled(false);

        moreOptionsButton.addActionListener(new MoreOptionsButtonListener());

        resetButton.addActionListener(new ResetListener());
        backButton.addActionListener(new BackListener());
        redrawButton.addActionListener(new RedrawListener());
        newButton.addActionListener(new NewWinListener());

        buttonsPanel.add(resetButton);
        buttonsPanel.add(backButton);
        buttonsPanel.add(redrawButton);
        buttonsPanel.add(newButton);
        optionsPanel.add(propCheckbox);
        optionsPanel.add(colorsValueLabel);
        optionsPanel.add(moreOptionsButton);
        // Options go at the top, buttons at the bottom, and the panel takes the remaining centre
        // area.
        setLayout(new BorderLayout());
        add(buttonsPanel, BorderLayout.SOUTH);
        add(optionsPanel, BorderLayout.NORTH);
        add(mandelbrotPanel, BorderLayout.CENTER);
    }

    /*
     * (non-Javadoc)
     * @see java.applet.Applet#start()
     */
    public void start()
    {
        // A new thread starts only when the field is empty, so to restart a calculation the caller
        // must call stop() first, as every listener does.
        if ( thread == null )
        {
            thread = new Thread(this);
            thread.start();
        }
    }

    /*
     * (non-Javadoc)
     * @see java.applet.Applet#stop()
     */
    public void stop()
    {
        // Clearing the field makes a thread that has not reached the identity check in run() skip
        // it; one that is already calculating is waited for, so no two threads share the panel.
        final Thread oldThread = thread;
        thread = null;

        try
        {
            if ( oldThread != null )
                oldThread.join();
        }
        catch( InterruptedException e )
        {
            // Re-asserts the interrupt status so code further up the calling thread can still see
            // it; the field has already been cleared at this point.
            Thread.currentThread().interrupt();
        }
    }

    /*
     * (non-Javadoc)
     * @see java.lang.Runnable#run()
     */
    public void run()
    {
        // Captured so it can be compared with the field; a run that stop() has deregistered skips
        // the calculation.
        final Thread thisThread = Thread.currentThread();
        // Buttons stay disabled during the calculation, so the history and view cannot be changed
        // in the middle of a pass.
        resetButton.setEnabled(false);
        backButton.setEnabled(false);
        redrawButton.setEnabled(false);
        newButton.setEnabled(false);

        // If the field no longer names this thread, the work is skipped but the buttons below are
        // still re-enabled.
        if( thread == thisThread )
        {

            // The status bar exists only inside an applet context.
            if( runsAsApplet() )
            {
                if( lang.equals(lang_de) )
                    getAppletContext().showStatus(sCalculate_de + " ...");
                else
                    getAppletContext().showStatus(sCalculate_en + " ...");
            }

            setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            mandelbrotPanel.calculate();
            setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
            // The snapshot is taken after calculate(), from the panel's own getters.
            final MandelbrotSetParameters mandelbrotSetParameters = new MandelbrotSetParameters(mandelbrotPanel.getX0(), mandelbrotPanel.getY0(), mandelbrotPanel.getRangeX(),
                    mandelbrotPanel.getRangeY());

            // A view is pushed only when it differs from the top entry, so Redraw on an unchanged
            // view adds nothing and the stack holds no adjacent duplicates.
            if( mandelbrotSetStack.size() > 0 )
            {
                final MandelbrotSetParameters oldMandelbrotSetParameters = mandelbrotSetStack.peek();

                if( mandelbrotSetParameters.getC0X() != oldMandelbrotSetParameters.getC0X() || mandelbrotSetParameters.getC0Y() != oldMandelbrotSetParameters.getC0Y()
                        || mandelbrotSetParameters.getRangeX() != oldMandelbrotSetParameters.getRangeX() || mandelbrotSetParameters.getRangeY() != oldMandelbrotSetParameters.getRangeY() )
                    mandelbrotSetStack.push(mandelbrotSetParameters);
            }
            else
                mandelbrotSetStack.push(mandelbrotSetParameters);

            // Status text has the form c=(x/y) Range=(width x height), with the range word in the
            // current language.
            String info = "c=(" + mandelbrotPanel.getX0() + "/" + mandelbrotPanel.getY0() + ") ";

            if( lang.equals(lang_de) )
                info += sRange_de;
            else
                info += sRange_en;

            info += "=(" + mandelbrotPanel.getRangeX() + "x" + mandelbrotPanel.getRangeY() + ")";

            if( runsAsApplet() )
                getAppletContext().showStatus(info);

            mandelbrotPanel.repaint();
        }

        resetButton.setEnabled(true);
        redrawButton.setEnabled(true);
        newButton.setEnabled(true);

        // Back is offered only when a view earlier than the current top exists to return to.
        if( mandelbrotSetStack.size() > 1 )
            backButton.setEnabled(true);
    }

    /**
     * Opens the dialog with further settings.
     */
    private class MoreOptionsButtonListener implements ActionListener
    {

        /*
         * (non-Javadoc)
         * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
         */
        public void actionPerformed(ActionEvent evt)
        {
            String sDialogTitle;

            // The dialog is built once, on the first click, and is then hidden and shown again
            // rather than recreated.
            if( moreOptionsDialog == null )
            {
                Component frameComponent;

                // Walks up the parent chain from the clicked button to the enclosing Frame, which
                // the Dialog constructor needs as its owner; the loop body is empty on purpose.
                for( frameComponent = (Component) evt.getSource(); !( frameComponent instanceof Frame ); frameComponent = frameComponent.getParent() )
                    ;

                if( lang.equals(lang_de) )
                    sDialogTitle = sMore_de;
                else
                    sDialogTitle = sMore_en;

                moreOptionsDialog = new MoreOptionsDialog((Frame) frameComponent, sDialogTitle, false);
            }

            // While the dialog is showing, the button stays disabled; DialogWindowAdapter enables
            // it again when the dialog is closed.
            if( !moreOptionsDialog.isVisible() )
            {
                moreOptionsDialog.pack();
                moreOptionsDialog.setVisible(true);
                moreOptionsButton.setEnabled(false);
            }
        }
    }

    /**
     * Resets the view to the initial section and clears the history.
     */
    private class ResetListener implements ActionListener
    {

        /*
         * (non-Javadoc)
         * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
         */
        public void actionPerformed(ActionEvent evt)
        {
            // The panel is set back to the starting view, and the history is cleared so the next
            // run() pushes this view as the only entry and leaves Back disabled.
            mandelbrotPanel.setX0(iC0x);
            mandelbrotPanel.setY0(iC0y);
            mandelbrotPanel.setRangeX(iRangeX);
            mandelbrotPanel.setRangeY(iRangeY);
            mandelbrotSetStack.removeAllElements();
            // stop() clears and joins the old thread, so the start() that follows always gets a
            // fresh thread.
            stop();
            start();
        }
    }

    /**
     * Goes back to the previous section on the stack.
     */
    private class BackListener implements ActionListener
    {

        /*
         * (non-Javadoc)
         * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
         */
        public void actionPerformed(ActionEvent evt)
        {
            // The current view is always the top entry, so going back needs at least one entry
            // beneath it.
            if( mandelbrotSetStack.size() > 1 )
            {
                // Discards the view currently shown.
                mandelbrotSetStack.pop();
                // The earlier view is popped as well, not just peeked, because run() pushes it
                // again once it differs from the new top. Example: [A,B,C] becomes [A], then run()
                // pushes B to give [A,B].
                final MandelbrotSetParameters mandelbrotSetParameters = mandelbrotSetStack.pop();
                mandelbrotPanel.setX0(mandelbrotSetParameters.getC0X());
                mandelbrotPanel.setY0(mandelbrotSetParameters.getC0Y());
                mandelbrotPanel.setRangeX(mandelbrotSetParameters.getRangeX());
                mandelbrotPanel.setRangeY(mandelbrotSetParameters.getRangeY());
                stop();
                start();
            }
        }
    }

    /**
     * Recalculates the current section.
     */
    private class RedrawListener implements ActionListener
    {

        /*
         * (non-Javadoc)
         * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
         */
        public void actionPerformed(ActionEvent evt)
        {
            // Recalculates the same view; the equality check in run() keeps the history unchanged.
            stop();
            start();
        }
    }

    /**
     * Opens the current section in a new window of the configured size.
     */
    private class NewWinListener implements ActionListener
    {

        /*
         * (non-Javadoc)
         * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
         */
        public void actionPerformed(ActionEvent evt)
        {
            Component frameComponent;

            // Finds the owning Frame in the same way as the options button does.
            for( frameComponent = (Component) evt.getSource(); !( frameComponent instanceof Frame ); frameComponent = frameComponent.getParent() )
                ;

            double x0, y0, rx, ry, precX, precY;
            MandelbrotPanel newMandelbrotPanelWin;
            x0 = mandelbrotPanel.getX0();
            y0 = mandelbrotPanel.getY0();
            rx = mandelbrotPanel.getRangeX();
            ry = mandelbrotPanel.getRangeY();
            // Units of the complex plane per pixel on each axis for the new window's size.
            precX = ( rx / newSizeX );
            precY = ( ry / newSizeY );

            // In proportional mode the coarser axis wins and the other range is widened to match
            // it. Example: 3.2x2.4 at 1920x1080 gives precX≈0.001667 and precY≈0.002222, so rx
            // becomes 0.002222·1920≈4.267 while ry stays 2.4; at 768x576 both are ≈0.004167 and
            // nothing changes.
            if( prop )
            {

                if( precX > precY )
                    ry = ( precX * newSizeY );
                else if( precX < precY )
                    rx = ( precY * newSizeX );
            }

            // This panel receives null where the main panel receives the applet, and it starts
            // from the adjusted ranges.
            newMandelbrotPanelWin = new MandelbrotPanel(null, x0, y0, rx, ry, colors, prop);
            float hue = hueOffset / (float) iHueRange;
            newMandelbrotPanelWin.setHueOffset(hue);
            // Unlike init(), this window's super hue comes from the superHue field.
            hue = superHue / (float) iHueRange;
            newMandelbrotPanelWin.setSuperHue(hue);
            hue = ( hueRange / (float) iHueRange );
            newMandelbrotPanelWin.setHueRange(hue);

            final NewWindowDialog newWin = new NewWindowDialog((Frame) frameComponent, "Mandelbrot", false, newMandelbrotPanelWin);
            // The dialog is made 16 pixels wider and 64 pixels taller than the drawing size.
            newWin.setSize(newSizeX + 16, newSizeY + 64);

            // The window is shown before the calculation so that it is already on screen while
            // calculate runs.
            if ( !newWin.isVisible() )
                newWin.setVisible(true);

            setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            // This calculation runs directly on the calling event thread with an explicit size,
            // not on the background thread, and it does not touch the history stack.
            newMandelbrotPanelWin.calculate(newSizeX, newSizeY);
            setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
        }
    }

    /**
     * The Class PropListener.
     */
    private class PropListener implements ItemListener
    {

        /*
         * (non-Javadoc)
         * @see java.awt.event.ItemListener#itemStateChanged(java.awt.event.ItemEvent)
         */
        public void itemStateChanged(ItemEvent evt)
        {
            final Checkbox source = (Checkbox) evt.getSource();
            // The state is stored and forwarded to the panel, but no recalculation starts here,
            // and it also applies to later New Window panels.
            prop = source.getState();
            mandelbrotPanel.setProp(prop);
        }
    }

    /**
     * Dialog with further color and window size settings.
     */
    private class MoreOptionsDialog extends Dialog
    {
        private static final long serialVersionUID = 6227795856449540101L;
        /**
         * The value labels are fields so that the nested listeners can update them.
         */
        Label                     dialogColorsValueLabel;
        Label                     hueOffsetValueLabel;
        Label                     hueRangeValueLabel;
        Label                     superHueValueLabel;
        Label                     sizeXValueLabel;
        Label                     sizeYValueLabel;

        MoreOptionsDialog(Frame frame, String title, boolean modal)
        {
            super(frame, title, modal);
            // Three rows of two cells hold the six setting panels, filled row by row.
            setLayout(new GridLayout(3, 2));
            addWindowListener(new DialogWindowAdapter());

            Panel colorsPanel = new Panel();
            Label colorsLabel = new Label();
            // With a visible amount of 10 and a maximum of iMaxCol+10, the reachable values run
            // from 1 to 4096.
            final Scrollbar colorsScroller = new Scrollbar(Scrollbar.HORIZONTAL, 1, 10, 1, iMaxCol + 10);

            if( lang.equals(lang_de) )
                colorsLabel.setText(sColors_de);
            else
                colorsLabel.setText(sColors_en);

            // Sliders start from the current fields; because the dialog is built only once, these
            // initial values are read only on the first open.
            colorsScroller.setValue(colors);
            colorsScroller.addAdjustmentListener(new ColorsListener());
            dialogColorsValueLabel = new Label();
            dialogColorsValueLabel.setText(" " + colors + "    ");

            colorsPanel.add(colorsLabel);
            colorsPanel.add(colorsScroller);
            colorsPanel.add(dialogColorsValueLabel);

            Panel hueOffsetPanel = new Panel();
            Label hueOffsetLabel = new Label();
            // Reachable values run from 0 to 1024, the full hue scale.
            final Scrollbar hueOffsetScroller = new Scrollbar(Scrollbar.HORIZONTAL, 0, 10, 0, iHueRange + 10);

            if( lang.equals(lang_de) )
                hueOffsetLabel.setText(sHueOffset_de);
            else
                hueOffsetLabel.setText(sHueOffset_en);

            hueOffsetScroller.setValue(hueOffset);
            hueOffsetScroller.addAdjustmentListener(new HueOffsetListener());
            hueOffsetValueLabel = new Label();
            hueOffsetValueLabel.setText(" " + hueOffset + "   ");

            final float fHueOffset = ( hueOffset / (float) iHueRange );
            // The scrollbar background previews the hue at full saturation and brightness; for
            // example, 512 gives hue 0.5.
            hueOffsetScroller.setBackground(Color.getHSBColor(fHueOffset, 1, 1));

            hueOffsetPanel.add(hueOffsetLabel);
            hueOffsetPanel.add(hueOffsetScroller);
            hueOffsetPanel.add(hueOffsetValueLabel);

            Panel hueRangePanel = new Panel();
            Label hueRangeLabel = new Label();
            // Same 0..1024 scale; the value is passed to the panel as a fraction of the full
            // scale.
            final Scrollbar hueRangeScroller = new Scrollbar(Scrollbar.HORIZONTAL, 0, 10, 0, iHueRange + 10);

            if( lang.equals(lang_de) )
                hueRangeLabel.setText(sHueRange_de);
            else
                hueRangeLabel.setText(sHueRange_en);

            hueRangeScroller.setValue(hueRange);
            hueRangeScroller.addAdjustmentListener(new HueRangeListener());
            hueRangeValueLabel = new Label();
            hueRangeValueLabel.setText(" " + hueRange + "   ");
            hueRangePanel.add(hueRangeLabel);
            hueRangePanel.add(hueRangeScroller);
            hueRangePanel.add(hueRangeValueLabel);

            Panel superHuePanel = new Panel();
            Label superHueLabel = new Label();
            final Scrollbar superHueScroller = new Scrollbar(Scrollbar.HORIZONTAL, 0, 10, 0, iHueRange + 10);

            if( lang.equals(lang_de) )
                superHueLabel.setText(sSuperHue_de);
            else
                superHueLabel.setText(sSuperHue_en);

            superHueScroller.setValue(superHue);
            superHueScroller.addAdjustmentListener(new SuperHueListener());
            superHueValueLabel = new Label();
            superHueValueLabel.setText(" " + superHue + "   ");

            final float fSuperHue = ( superHue / (float) iHueRange );
            // A super hue of 0 is previewed with brightness 0, which is black; any other value is
            // previewed at full brightness.
            float br = 1;

            if ( superHue == 0 )
            {
                br = 0;
            }

            superHueScroller.setBackground(Color.getHSBColor(fSuperHue, 1, br));

            superHuePanel.add(superHueLabel);
            superHuePanel.add(superHueScroller);
            superHuePanel.add(superHueValueLabel);

            Panel sizeXPanel = new Panel();
            Label sizeXLabel = new Label();
            // Width can be set from 32 to 1920 pixels.
            final Scrollbar sizeXScroller = new Scrollbar(Scrollbar.HORIZONTAL, 0, 10, 32, iMaxWinX + 10);

            if( lang.equals(lang_de) )
                sizeXLabel.setText(sMaxWinX_de);
            else
                sizeXLabel.setText(sMaxWinX_en);

            sizeXScroller.setValue(newSizeX);
            sizeXScroller.addAdjustmentListener(new SizeXListener());
            sizeXValueLabel = new Label();
            sizeXValueLabel.setText(" " + newSizeX + "   ");
            sizeXPanel.add(sizeXLabel);
            sizeXPanel.add(sizeXScroller);
            sizeXPanel.add(sizeXValueLabel);

            Panel sizeYPanel = new Panel();
            Label sizeYLabel = new Label();
            // Height can be set from 24 to 1080 pixels.
            final Scrollbar sizeYScroller = new Scrollbar(Scrollbar.HORIZONTAL, 0, 10, 24, iMaxWinY + 10);

            if( lang.equals(lang_de) )
                sizeYLabel.setText(sMaxWinY_de);
            else
                sizeYLabel.setText(sMaxWinY_en);

            sizeYScroller.setValue(newSizeY);
            sizeYScroller.addAdjustmentListener(new SizeYListener());
            sizeYValueLabel = new Label();
            sizeYValueLabel.setText(" " + newSizeY + "   ");
            sizeYPanel.add(sizeYLabel);
            sizeYPanel.add(sizeYScroller);
            sizeYPanel.add(sizeYValueLabel);

            add(colorsPanel);
            add(hueOffsetPanel);
            add(hueRangePanel);
            add(superHuePanel);
            add(sizeXPanel);
            add(sizeYPanel);
        }

        /**
         * Applies the chosen color depth.
         */
        private class ColorsListener implements AdjustmentListener
        {

            public void adjustmentValueChanged(AdjustmentEvent evt)
            {
                final Scrollbar source = (Scrollbar) evt.getSource();
                // Both the options bar label and the dialog label are updated so that they show
                // the same depth.
                colors = source.getValue();

                if( lang.equals(lang_de) )
                {
                    colorsValueLabel.setText(sColors_de + " " + colors + "    ");
                }
                else
                {
                    colorsValueLabel.setText(sColors_en + " " + colors + "    ");
                }

                dialogColorsValueLabel.setText(" " + colors + "    ");
                // The new depth goes to the panel, but no recalculation is started; Redraw or the
                // next view change starts one.
                mandelbrotPanel.setColors(colors);
            }
        }

        /**
         * Applies the chosen hue offset.
         */
        private class HueOffsetListener implements AdjustmentListener
        {

            public void adjustmentValueChanged(AdjustmentEvent evt)
            {
                final Scrollbar source = (Scrollbar) evt.getSource();
                hueOffset = source.getValue();
                hueOffsetValueLabel.setText(" " + hueOffset + "   ");
                // For example, 256 becomes 0.25, which is also used for the scrollbar's own
                // background.
                final float hue = ( hueOffset / (float) iHueRange );

                source.setBackground(Color.getHSBColor(hue, 1, 1));
                mandelbrotPanel.setHueOffset(hue);
            }
        }

        /**
         * Applies the chosen hue range.
         */
        private class HueRangeListener implements AdjustmentListener
        {

            public void adjustmentValueChanged(AdjustmentEvent evt)
            {
                final Scrollbar source = (Scrollbar) evt.getSource();
                hueRange = source.getValue();
                hueRangeValueLabel.setText(" " + hueRange + "   ");
                // For example, 512 becomes 0.5; only the main panel receives it, and later New
                // Window panels read the field.
                final float hue = ( hueRange / (float) iHueRange );
                mandelbrotPanel.setHueRange(hue);
            }
        }

        /**
         * Applies the chosen super hue; a value of 0 is shown black.
         */
        private class SuperHueListener implements AdjustmentListener
        {

            public void adjustmentValueChanged(AdjustmentEvent evt)
            {
                final Scrollbar source = (Scrollbar) evt.getSource();
                superHue = source.getValue();
                superHueValueLabel.setText(" " + superHue + "   ");
                final float hue = ( superHue / (float) iHueRange );
                float br = 1;

                // Zero is previewed as black to mark the off value, while the fraction 0 still
                // goes to the panel.
                if ( superHue == 0 )
                {
                    br = 0;
                }

                source.setBackground(Color.getHSBColor(hue, 1, br));
                mandelbrotPanel.setSuperHue(hue);
            }
        }

        /**
         * Stores the width for new windows.
         */
        private class SizeXListener implements AdjustmentListener
        {

            public void adjustmentValueChanged(AdjustmentEvent evt)
            {
                final Scrollbar source = (Scrollbar) evt.getSource();
                // Only stored; the size is used by the next New Window click and does not change
                // windows already open.
                newSizeX = source.getValue();
                sizeXValueLabel.setText(" " + newSizeX + "   ");
            }
        }

        /**
         * Stores the height for new windows.
         */
        private class SizeYListener implements AdjustmentListener
        {

            public void adjustmentValueChanged(AdjustmentEvent evt)
            {
                final Scrollbar source = (Scrollbar) evt.getSource();
                // Read by the next New Window click together with the width for the proportional
                // range adjustment.
                newSizeY = source.getValue();
                sizeYValueLabel.setText(" " + newSizeY + "   ");
            }
        }

        /**
         * Hides the dialog on closing and re-enables the options button.
         */
        private class DialogWindowAdapter extends WindowAdapter
        {

            /*
             * (non-Javadoc)
             * @see java.awt.event.WindowAdapter#windowClosing(java.awt.event.WindowEvent)
             */
            public void windowClosing(WindowEvent e)
            {
                // The dialog is hidden instead of disposed so that the options listener can show
                // the same instance again.
                e.getWindow().setVisible(false);
                moreOptionsButton.setEnabled(true);
            }
        }
    }

    /**
     * The Class NewWindowDialog.
     */
    private class NewWindowDialog extends Dialog
    {
        private static final long serialVersionUID = 4213531919302145045L;

        /**
         * Instantiates a new new window dialog.
         * 
         * @param frame the frame
         * @param title the title
         * @param modal the modal
         * @param newMandelbrotPanelWin the new mandelbrot panel win
         */
        NewWindowDialog(Frame frame, String title, boolean modal, MandelbrotPanel newMandelbrotPanelWin)
        {
            // Callers pass false, so the applet stays usable while the window is open.
            super(frame, title, modal);
            addWindowListener(new NewWindowAdapter());
            // The panel is added without constraints, so it fills the dialog's centre area.
            add(newMandelbrotPanelWin);
        }

        /**
         * Disposes the window on closing.
         */
        private class NewWindowAdapter extends WindowAdapter
        {

            /*
             * (non-Javadoc)
             * @see java.awt.event.WindowAdapter#windowClosing(java.awt.event.WindowEvent)
             */
            public void windowClosing(WindowEvent e)
            {
                // Each New Window click creates a new dialog, so releasing the closed one frees
                // its panel and native resources.
                e.getWindow().dispose();
            }
        }
    }
}
