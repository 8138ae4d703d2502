// Stand-in for the platform's scanner utility: the platform that loads this plug-in is not in this repo.
package cool.taomu.toolkit.utils;

import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.util.HashSet;
import java.util.Set;

import org.reflections.Reflections;
import org.reflections.scanners.Scanners;

public class ReflectionsScanner {
    // The classes under packageName that declare a method carrying the annotation.
    public static Set<Class<?>> scanType(Class<? extends Annotation> annotation, String packageName, Scanners scanner) {
        Set<Class<?>> types = new HashSet<>();
        for (Method method : new Reflections(packageName, scanner).get(scanner.with(annotation).as(Method.class))) {
            types.add(method.getDeclaringClass());
        }
        return types;
    }
}
