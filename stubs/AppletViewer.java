// Stand-in for a browser's Java plug-in, the host that runs de.brasavel.Mandelbrot as an applet:
// no such host runs on Java 17. It hands the applet a stub and a context through
// java.lang.reflect.Proxy; showStatus() prints each text on its own line to standard output,
// where a browser shows it in its status line. The other members do nothing.
// Start after the build: java -cp target/classes stubs/AppletViewer.java

import java.applet.AppletContext;
import java.applet.AppletStub;
import java.awt.Frame;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.lang.reflect.Proxy;

import de.brasavel.Mandelbrot;

@SuppressWarnings("removal")
public class AppletViewer
{
    public static void main(String[] args)
    {
        final Mandelbrot mandelbrot = new Mandelbrot();
        final AppletContext context = (AppletContext) Proxy.newProxyInstance(AppletContext.class.getClassLoader(), new Class<?>[] { AppletContext.class },
                (proxy, method, methodArgs) -> {
                    if( method.getName().equals("showStatus") )
                        System.out.println(methodArgs[0]);
                    return null;
                });
        // Every stub call but getAppletContext answers null, unlike a browser host, which supplies
        // parameters and a document base.
        mandelbrot.setStub((AppletStub) Proxy.newProxyInstance(AppletStub.class.getClassLoader(), new Class<?>[] { AppletStub.class },
                (proxy, method, methodArgs) -> method.getName().equals("getAppletContext") ? context : null));

        final Frame frame = new Frame();
        frame.addWindowListener(new WindowAdapter()
                {
                    public void windowClosing(WindowEvent e)
                    {
                        System.exit(0);
                    }
                }
                );
        frame.setSize(640, 480);
        frame.add(mandelbrot);
        mandelbrot.init();
        frame.setVisible(true);
        mandelbrot.start();
    }
}
