package ralrano.core.share;

import java.io.Serializable;

/**
 * What is shared: its picture and the link the share points to. Passed between screens as an
 * extra.
 */
public class ShareModel implements Serializable {

    private String pic;
    private String shareLink;

    public String getPic() {
        return pic;
    }

    public String getShareLink() {
        return shareLink;
    }

    public void setShareLink(String shareLink) {
        this.shareLink = shareLink;
    }
}
