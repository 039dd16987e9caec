/*
 * Stand-in for the device's OpenGL ES 1 implementation (GL10), which Robolectric does not have:
 * a plain stand-in, not a renderer. It draws nothing; it gives out texture names where the code
 * asks for them and answers every other call with nothing, so that the trainer's GameRenderer
 * can run its onSurfaceCreated, onSurfaceChanged and onDrawFrame in the tests and the start run.
 */
package standin;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import javax.microedition.khronos.opengles.GL10;

public final class StandInGL10 implements InvocationHandler {
  private int nextTextureName = 1;

  public static GL10 create() {
    return (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] {GL10.class},
        new StandInGL10());
  }

  @Override
  public Object invoke(Object proxy, Method method, Object[] args) {
    if (method.getName().equals("glGenTextures") && args[1] instanceof int[]) {
      int[] names = (int[]) args[1];
      for (int i = 0; i < (Integer) args[0]; i++) names[(Integer) args[2] + i] = nextTextureName++;
    }
    Class<?> type = method.getReturnType();
    if (type == boolean.class) return false;
    if (type == int.class) return 0;
    return null;
  }
}
