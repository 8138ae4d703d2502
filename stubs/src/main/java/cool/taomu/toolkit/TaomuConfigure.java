// Stand-in for the platform's configuration: the platform that loads this plug-in is not in this repo.
package cool.taomu.toolkit;

public class TaomuConfigure {
}
