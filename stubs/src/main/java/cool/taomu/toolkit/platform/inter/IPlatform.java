// Stand-in for the platform's plug-in service interface: the platform that loads this plug-in is not in this repo.
package cool.taomu.toolkit.platform.inter;

import com.google.inject.Module;

import cool.taomu.toolkit.TaomuConfigure;

public interface IPlatform {
    String note();

    String packages();

    void init();

    Module module(TaomuConfigure configure);

    void start();
}
