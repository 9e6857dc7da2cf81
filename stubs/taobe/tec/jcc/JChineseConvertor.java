/*
 * Plain stand-in for the taobe JChineseConvertor library (simplified/traditional Chinese), written
 * from this project's callers (ChineseUtil), not the real library. The conversion is handed on to
 * the served opencc4j (com.github.houbb:opencc4j).
 */
package taobe.tec.jcc;

import com.github.houbb.opencc4j.util.ZhConverterUtil;

import java.io.IOException;

public class JChineseConvertor {
    private static JChineseConvertor instance;

    private JChineseConvertor() {
    }

    public static synchronized JChineseConvertor getInstance() throws IOException {
        if (instance == null) {
            instance = new JChineseConvertor();
        }
        return instance;
    }

    /**
     * Simplified to traditional characters. Failures of the dictionary lookup come back as
     * IOException, as the caller expects.
     */
    public String s2t(String text) throws IOException {
        if (text == null) {
            return null;
        }
        try {
            return ZhConverterUtil.toTraditional(text);
        } catch (RuntimeException e) {
            throw new IOException("s2t failed", e);
        }
    }
}
