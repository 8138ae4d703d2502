// Stand-in for the platform's plug-in base class: the platform that loads this plug-in is not in this repo.
package cool.taomu.toolkit.platform.inter;

import cool.taomu.toolkit.TaomuContext;

public abstract class AbsPlatform implements IPlatform {
    protected TaomuContext context;

    public void setContext(TaomuContext context) {
        this.context = context;
    }
}
