// Stand-in for InfiniteIndicator's page (not served by any registry): a picture to show.
package cn.lightsky.infiniteindicator;

public class Page {
    public String data;
    public Object res;

    public Page(String data, Object res) {
        this.data = data;
        this.res = res;
    }
}
