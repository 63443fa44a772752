/*
 * Renders an escape-time Mandelbrot image into an offscreen image and lets the user zoom by
 * dragging a rectangle over it. calculate works out the pixel size from the view ranges and the
 * panel size, fills the image column by column and reports progress through the parent. paint
 * copies that image, centred, into the panel. The listeners share the size, precision and
 * selection fields: a drag draws the rectangle into the offscreen image with XOR, and the release
 * rewrites the centre and ranges and then calls stop and start on the parent. Dragging only works
 * after calculate has set areaSelectionEnabled.
 */
package de.brasavel;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Panel;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

public class MandelbrotPanel extends Panel {

    private static final long serialVersionUID = 4912220800844778957L;
    
    // Variables
    private Image image;
    private Graphics graphics;
    private Mandelbrot mandelbrot;
    /**
     * areaSelectionEnabled turns true once an image exists and false again on release.
     * areaSelected marks a drag in progress whose anchor is stored.
     */
    private boolean keepProportions = true, areaSelected = false, areaSelectionEnabled = false;
    /**
     * x0/y0 is the complex point at the image centre. prec_x/prec_y are the complex width and
     * height of one pixel, derived in calculate.
     */
    private double x0 = -0.5, y0 = 0, prec_x, prec_y, range_x = 3.2f, range_y = 2.4f;
    /**
     * size_x/size_y are the image size in pixels, which can be smaller than the panel. selX0/selY0
     * is the drag anchor and selX1/selY1 the last drawn corner. colors is both the iteration limit
     * and the number of hue steps.
     */
    private int size_x, size_y, size_x2, size_y2, selX0, selY0, selX1, selY1, colors = 256;
    /**
     * super_hue colours points that never escape. When it is zero they are drawn black.
     */
    private float super_hue = 0, hue_offset = 0, hue_range = 1;

    // Constructors
    MandelbrotPanel(Mandelbrot parent) {
        mandelbrot = parent;
        // Listeners are added only when there is a parent, which lets mouseReleased call stop and
        // start on it without a null check.
        if (mandelbrot != null) {
            addMouseListener(new MandelbrotMouseListener());
            addMouseMotionListener(new MandelbrotMouseMotionListener());
        }
    }

    /**
     * maxCol becomes the iteration limit, and prop decides whether pixels are forced to be square.
     */
    MandelbrotPanel(Mandelbrot parent, double c0x, double c0y, double rangeX,
            double rangeY, int maxCol, boolean prop) {
        mandelbrot = parent;
        x0 = c0x;
        y0 = c0y;
        range_x = rangeX;
        range_y = rangeY;
        colors = maxCol;
        keepProportions = prop;
        if (mandelbrot != null) {
            addMouseListener(new MandelbrotMouseListener());
            addMouseMotionListener(new MandelbrotMouseMotionListener());
        }
    }

    // Getters
    public double getX0() {
        return x0;
    }

    public double getY0() {
        return y0;
    }

    public double getRangeX() {
        return range_x;
    }

    public double getRangeY() {
        return range_y;
    }

    public int getColors() {
        return colors;
    }

    public boolean getProp() {
        return keepProportions;
    }

    public float getHueOffset() {
        return hue_offset;
    }

    public float getHueRange() {
        return hue_range;
    }

    public float getSuperHue() {
        return super_hue;
    }

    // Setters
    public void setX0(double x) {
        // The setters only store values. The picture changes only on the next calculate.
        x0 = x;
    }

    public void setY0(double y) {
        y0 = y;
    }

    public void setRangeX(double x) {
        range_x = x;
    }

    public void setRangeY(double y) {
        range_y = y;
    }

    public void setColors(int c) {
        colors = c;
    }

    public void setProp(boolean prop) {
        keepProportions = prop;
    }

    public void setHueOffset(float hue) {
        hue_offset = hue;
    }

    public void setHueRange(float hue) {
        hue_range = hue;
    }

    public void setSuperHue(float hue) {
        super_hue = hue;
    }

    // Calculations
    public void calculate() {
        int sx, sy;

        sx = this.getSize().width;
        sy = this.getSize().height;

        // A panel that has not been laid out yet reports a zero size, so no image is built.
        if ((sx > 0) && (sy > 0)) {
            calculate(sx, sy);
        }
    }

    public void calculate(int sx, int sy) {
        double px, py, px0, py0, px1;
        int x, y, percent = 10, col;

        size_x = sx;
        size_y = sy;

        // When proportions are kept, the coarser axis wins and the other axis shrinks in pixels.
        // For example, a 400x200 panel with ranges 3.2x2.4 gives prec 0.008 and 0.012, so prec_x
        // becomes 0.012 and size_x becomes 266.
        prec_x = range_x / size_x;
        prec_y = range_y / size_y;

        if (keepProportions) {
            if (prec_x > prec_y) {
                prec_y = prec_x;
                size_y = (int) (range_y / prec_y);
            } else if (prec_y > prec_x) {
                prec_x = prec_y;
                size_x = (int) (range_x / prec_x);
            }
        }

        size_x2 = size_x / 2;
        size_y2 = size_y / 2;

        // px0 starts at the real part of the left edge and moves by prec_x for each column.
        px0 = x0 - (prec_x * size_x2);

        // The graphics context of the previous image is disposed before it is replaced.
        if (graphics != null) {
            graphics.dispose();
        }
        image = createImage(size_x, size_y);
        graphics = image.getGraphics();
        float c, br = 1;

        if (super_hue == 0) {
            br = 0;
        }

        for (x = 0; x < size_x; x++) {
            // Each column restarts at the top-edge imaginary value.
            py0 = y0 - (prec_y * size_y2);

            for (y = 0; y < size_y; y++) {
                // This is the colour for points that survive every iteration. It is overwritten if
                // the point escapes.
                graphics.setColor(Color.getHSBColor(super_hue, 1, br));

                px = px0;
                py = py0;

                // This iterates z = z² + c with z starting at c. It stops as soon as either
                // component exceeds 2 in magnitude, which is a square test rather than a circle.
                for (col = 0; col < colors; col++) {
                    px1 = (px0 + (px * px) - (py * py));
                    py = py0 + (2 * px * py);
                    px = px1;

                    if ((Math.abs(px) > 2) || (Math.abs(py) > 2)) {
                        // The hue is the escape step's share of colors, scaled and shifted, then
                        // wrapped once. With colors 256, range 1 and offset 0.5, step 192 gives
                        // 1.25 and then 0.25.
                        c = (((float) col / colors) * hue_range) + hue_offset;
                        if (c > 1) {
                            c -= 1;
                        }
                        graphics.setColor(Color.getHSBColor(c, 1, 1));
                        break;
                    }
                }

                // A one-pixel line sets a single pixel.
                graphics.drawLine(x, y, x, y);

                py0 += prec_y;
            }

            px0 += prec_x;

            if (mandelbrot != null) {
                // At most one 10% step is reported per column, and only when running as an applet.
                if (((100 * x) / size_x) >= percent) {
                    if (mandelbrot.runsAsApplet()) {
                        mandelbrot.getAppletContext().showStatus(percent + "%");
                    }
                    percent += 10;
                }
            }
        }

        // A new image clears any stale selection and allows dragging on it.
        areaSelected = false;
        areaSelectionEnabled = true;
    }

    public void paint(Graphics screen) {
        int sx, sy;

        if (image != null) {
            sx = this.getSize().width;
            sy = this.getSize().height;
            // The image is centred. In a 400-wide panel with a 266-wide image, it is drawn from x
            // 67.
            screen.drawImage(image, (sx - size_x) / 2, (sy - size_y) / 2, size_x, size_y, this);
        }
    }

    public void destroy() {
        // This releases the offscreen graphics context created by calculate.
        graphics.dispose();
    }

    // Listeners
    private class MandelbrotMouseListener implements MouseListener {

        public void mouseClicked(MouseEvent evt) {
        }

        public void mouseEntered(MouseEvent evt) {
        }

        public void mouseExited(MouseEvent evt) {
        }

        public void mousePressed(MouseEvent evt) {
        }

        /**
         * Turns the dragged rectangle into the new view. The centre moves to the rectangle's
         * middle and the ranges scale by its share of the image. A zero-width or zero-height drag
         * keeps the view, which is only drawn again.
         */
        public void mouseReleased(MouseEvent evt) {
            int mx, my;

            if (areaSelected) {
                areaSelected = false;
                areaSelectionEnabled = false;

                mx = Math.min(selX0, selX1)
                        + (Math.abs(selX1 - selX0) / 2);
                my = Math.min(selY0, selY1)
                        + (Math.abs(selY1 - selY0) / 2);

                if ((selX1 != selX0) && (selY1 != selY0)) {
                    // The pixel offset of the rectangle's middle from the image centre is scaled
                    // by the pixel size. For example, with size_x 400, prec_x 0.008 and a
                    // selection from 100 to 200, mx is 150, so x0 changes by -0.4 and range_x is
                    // multiplied by 0.25.
                    x0 += (mx - (size_x / 2)) * prec_x;
                    y0 += (my - (size_y / 2)) * prec_y;

                    range_x *= ((double) Math.abs(selX1 - selX0)) / size_x;
                    range_y *= ((double) Math.abs(selY1 - selY0)) / size_y;
                }

                // Selection is disabled before this point, so drags are ignored until a new
                // calculate enables them.
                mandelbrot.stop();
                mandelbrot.start();
            }
        }
    }

    private class MandelbrotMouseMotionListener implements MouseMotionListener {

        /**
         * This is the raw pointer position from the last event that counted, kept apart from the
         * proportion-corrected corner in selX1/selY1.
         */
        private int realX1, realY1;

        public void mouseMoved(MouseEvent evt) {
        }

        public void mouseDragged(MouseEvent evt) {
            int sx, sy, x, y;

            if (areaSelectionEnabled) {
                sx = getSize().width;
                sy = getSize().height;

                // Panel coordinates are converted to image coordinates by removing the centring
                // offset used in paint.
                x = evt.getX() - ((sx - size_x) / 2);
                y = evt.getY() - ((sy - size_y) / 2);

                if (!areaSelected) {
                    areaSelected = true;
                    selX1 = selX0 = x;
                    realX1 = x;
                    selY1 = selY0 = y;
                    realY1 = y;
                } else if (!((x == selX1) && (y == selY1))) {
                    // The corner is forced to the panel's aspect ratio sx:sy. If x moved, y is
                    // derived from the width, growing toward the side the box already extends to.
                    // For example, with a 400x300 panel, anchor (100,100) and x 180, y becomes
                    // 160.
                    if (keepProportions) {
                        if (x != realX1) {
                            realX1 = x;
                            realY1 = y;

                            if (selY0 <= selY1) {
                                y = selY0 + ((Math.abs(x - selX0) * sy) / sx);
                                // The event is skipped without redrawing when the pointer lies
                                // between the anchor and the old corner and the derived edge falls
                                // short of the pointer.
                                if ((y < realY1)
                                        && (((selX0 <= x) && (x <= selX1))
                                        || ((selX0 >= x) && (x >= selX1)))) {
                                    return;
                                }
                            } else {
                                y = selY0 - ((Math.abs(x - selX0) * sy) / sx);
                                if ((y > realY1)
                                        && (((selX0 <= x) && (x <= selX1))
                                        || ((selX0 >= x) && (x >= selX1)))) {
                                    return;
                                }
                            }
                        } else if (y != realY1) {
                            realX1 = x;
                            realY1 = y;

                            if (selX0 <= selX1) {
                                x = selX0 + ((Math.abs(y - selY0) * sx) / sy);
                                if ((x < realX1)
                                        && (((selY0 <= y) && (y <= selY1))
                                        || ((selY0 >= y) && (y >= selY1)))) {
                                    return;
                                }
                            } else {
                                x = selX0 - ((Math.abs(y - selY0) * sx) / sy);
                                if ((x > realX1)
                                        && (((selY0 <= y) && (y <= selY1))
                                        || ((selY0 >= y) && (y >= selY1)))) {
                                    return;
                                }
                            }
                        }
                    }

                    // In XOR mode, drawing the old rectangle again erases it from the image. Only
                    // then is the new one drawn, so the image stays intact between drags.
                    graphics.setXORMode(Color.white);
                    graphics.drawRect(Math.min(selX0, selX1), Math.min(selY0,
                            selY1), Math.abs(selX1 - selX0), Math.abs(selY1
                            - selY0));
                    graphics.drawRect(Math.min(selX0, x), Math.min(selY0, y),
                            Math.abs(x - selX0), Math.abs(y - selY0));
                    repaint();

                    // The drawn corner is stored so the next event can erase exactly this
                    // rectangle.
                    selX1 = x;
                    selY1 = y;
                }
            }
        }
    }
}
