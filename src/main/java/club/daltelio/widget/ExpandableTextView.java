/*
 * Builds the text a TextView shows so that long text is cut to maxLines with an ellipsis and a
 * clickable expand label, and optionally shows a shrink label when expanded. Every text change
 * goes through refreshText, which collects URL matches from the full text and then calls
 * getNewTextByConfig to build a SpannableStringBuilder for the current expandState. Truncation
 * needs a width, taken from the current layout, the view width or fixedWidth, in that order.
 * ToggleSpan flips expandState, calls the listener and rebuilds the text. LinkSpan reports a
 * clicked URL through the same listener.
 */
package club.daltelio.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatTextView;
import android.text.DynamicLayout;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import club.daltelio.FFApplication;
import club.daltelio.R;
import club.daltelio.baselibrary.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 在TextView后添加：[展开] [收起]
 */
public class ExpandableTextView extends AppCompatTextView {

    /**
     * The four color defaults all read the same color resource through the application instance
     * when the class is loaded, so that instance must exist before this class is first touched.
     */
    private static final int defaultColor = FFApplication.requireInstance().getResources().getColor(R.color.color_4a90e2);
    private static final int linkColor = FFApplication.requireInstance().getResources().getColor(R.color.color_4a90e2);
    private static final int defaultBgColor = FFApplication.requireInstance().getResources().getColor(R.color.color_4a90e2);
    private static final int linkBgColor = FFApplication.requireInstance().getResources().getColor(R.color.color_4a90e2);
    /**
     * Matches from the full, untruncated text, rebuilt by each refreshText; LinkSpan.onClick
     * searches it by start offset to recover a link's complete text.
     */
    private List<LinkInfo> links;
    /**
     * Holds the layout that line positions are read from; getNewTextByConfig replaces it with a
     * DynamicLayout built at the resolved width.
     */
    private Layout layout;
    private CharSequence text;
    // ...Label 是“展开”、“收起”这种特殊提示文字
    private String expandLabel = "";
    private String shrinkLabel;
    private boolean showToggle = true;
    private boolean allowShrink = false;
    // ...Prefix 前缀是指在收起和“展开”之间的字符
    private String expandPrefix = " ";
    private String shrinkPrefix = " ";
    private int expandTextColor = defaultColor;
    private int shrinkTextColor = linkColor;
    private int expandBgColor = defaultBgColor;
    private int shrinkBgColor = linkBgColor;
    // ellipsisText是中间的省略符号
    private String ellipsisText;
    private boolean autoLink = false;
    private TextView.BufferType bufferType = TextView.BufferType.NORMAL;
    private ToggleSpan toggleSpan;
    private int fixedWidth = 0;
    /**
     * 0 truncates and appends the expand label, 1 shows the full text with the shrink label when
     * allowShrink is set, and any other value shows plain text.
     */
    private int expandState = 0;
    private int maxLines = 3;
    private ExpandListener expandListener;
    /**
     * Updated only when a line count is checked; the empty-text, no-width and default paths leave
     * the previous value.
     */
    private boolean truncated = false;

    // ---------------constructor-------------
    public ExpandableTextView(Context context) {
        this(context, null);
    }

    public ExpandableTextView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public ExpandableTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Attributes must be parsed before init, because init fills in the ellipsis default and
        // only builds the text if an XML text attribute was read.
        parseAttributes(context, attrs);
        init();
    }

    /**
     * @description 解析属性
     */
    private void parseAttributes(Context context, AttributeSet attrs) {
        if (attrs == null) {
            return;
        }
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ExpandableTextView);
        if (a == null) {
            return;
        }
        int indexCount = a.getIndexCount();
        for (int i = 0; i < indexCount; i++) {
            int index = a.getIndex(i);
            // Only indices present in the XML are visited, so each field keeps its initializer
            // unless its attribute is set.
            if (index == 5) {
                maxLines = a.getInteger(index, 3);
            } else if (index == 0) {
                this.ellipsisText = a.getString(index);
            } else if (index == 7) {
                this.expandLabel = a.getString(index);
            } else if (index == 11) {
                this.shrinkLabel = a.getString(index);
            } else if (index == 10) {
                this.showToggle = a.getBoolean(index, true);
            } else if (index == 14) {
                this.allowShrink = a.getBoolean(index, false);
            } else if (index == 1) {
                this.expandPrefix = a.getString(index);
            } else if (index == 2) {
                this.shrinkPrefix = a.getString(index);
            } else if (index == 8) {
                this.expandTextColor = a.getInteger(index, defaultColor);
            } else if (index == 12) {
                this.shrinkTextColor = a.getInteger(index, linkColor);
            } else if (index == 9) {
                this.expandBgColor = a.getInteger(index, defaultBgColor);
            } else if (index == 13) {
                this.shrinkBgColor = a.getInteger(index, linkBgColor);
            } else if (index == 6) {
                this.text = a.getString(index);
            } else if (index == 4) {
                this.autoLink = a.getBoolean(index, false);
            }
        }
        a.recycle();
    }

    // ---------------init-------------
    private void init() {
        toggleSpan = new ToggleSpan();
        // Without LinkMovementMethod the ClickableSpans below would be drawn but would never
        // receive taps.
        setMovementMethod(LinkMovementMethod.getInstance());
        if (TextUtils.isEmpty(ellipsisText)) {
            ellipsisText = "......";
        }
        // Text given later through the public setters triggers its own refresh, so this only
        // covers text set from XML.
        if (this.text != null) {
            refreshText();
        }
    }

    // ---------------public method-------------
    public void setTextAndState(CharSequence text, int fixedWidth, int expandState) {
        // fixedWidth is used only when neither the layout nor the view has a width yet, so
        // truncation can still happen before the first layout pass.
        this.fixedWidth = fixedWidth;
        this.expandState = expandState;
        setTextAndType(text, bufferType);
    }

    /**
     * Keeps the current expandState and fixedWidth; only the content changes.
     */
    public void setTextContent(String content) {
        this.text = content;
        refreshText();
    }

    public int getExpandState() {
        return expandState;
    }

    // ---------------private method-------------
    private void setTextAndType(CharSequence text, TextView.BufferType type) {
        this.text = text;
        setTextInternal(type);
    }

    private void setTextInternal(TextView.BufferType bufferType) {
        this.bufferType = bufferType;
        refreshText();
    }

    private void refreshText() {
        // The list is reused rather than replaced, so LinkSpan objects already on screen see the
        // new links when clicked.
        if (this.links == null) {
            this.links = new ArrayList<>();
        } else {
            this.links.clear();
        }
        this.links.addAll(this.findLinks(this.text));
        // setText re-enters the TextView pipeline; the built text carries the spans, and the
        // original text stays in this.text for later rebuilds.
        setText(getNewTextByConfig());
    }

    private CharSequence getNewTextByConfig() {
        if (TextUtils.isEmpty(text)) {
            return text;
        }
        this.layout = getLayout();
        // A width from the existing layout wins; only a zero or missing layout falls through to
        // the view width or fixedWidth.
        int layoutWidth = this.layout != null ? this.layout.getWidth() : 0;
        if (layoutWidth <= 0) {
            if (getWidth() == 0) {
                // With no layout, no view width and no fixedWidth there is nothing to measure
                // against, so the text is shown whole. For example, fixedWidth 300 with 10 px
                // padding on each side gives a layout width of 280.
                if (this.fixedWidth == 0) {
                    return this.buildSpannable(text);
                }
                layoutWidth = this.fixedWidth - this.getPaddingLeft() - this.getPaddingRight();
            } else {
                layoutWidth = getWidth() - this.getPaddingLeft() - this.getPaddingRight();
            }
        }
        TextPaint textPaint = this.getPaint();
        switch (this.expandState) {
            case 0: {
                // A fresh layout at the resolved width is needed because the current one shows the
                // already processed text, not the full source text.
                this.layout = new DynamicLayout(this.text, textPaint, layoutWidth, Layout.Alignment.ALIGN_NORMAL, 1.0F,
                        0.0F, false);
                if (this.layout.getLineCount() <= this.maxLines) {
                    this.truncated = false;
                    return this.buildSpannable(this.text);
                }
                this.truncated = true;
                // Start and end offsets of the last visible line, i.e. line maxLines - 1, index 2
                // for the default of 3.
                int lineEnd = this.getValidLayout().getLineEnd(this.maxLines - 1);
                int startPos = this.getValidLayout().getLineStart(this.maxLines - 1);
                // First guess at the cut by character count: with a line ending at 120, a
                // six-character ellipsis, a two-character label and a one-character prefix, endPos
                // is 120 - 6 - 3 = 111. The width loops below then refine it.
                int endPos = lineEnd
                        - this.safeLength(this.ellipsisText)
                        - (this.showToggle ? this.safeLength(this.expandLabel) + this.safeLength(this.expandPrefix) : 0);
                // A last line shorter than the suffix would put the guess before the line start;
                // falling back to lineEnd keeps the cut inside the line.
                if (endPos <= startPos) {
                    endPos = lineEnd;
                }
                // Pixels left on the last line after the kept part, rounded to the nearest whole
                // pixel.
                int availableWidth = this.getValidLayout().getWidth()
                        - (int) (textPaint.measureText(this.text.subSequence(startPos, endPos).toString()) + 0.5D);
                // Width of everything appended after the cut; the order inside the string does not
                // change the total.
                float toggleTextWidth = textPaint.measureText(this.emptyIfBlank(this.ellipsisText) + (this.showToggle ? this.emptyIfBlank(this.expandLabel) + this.emptyIfBlank(this.expandPrefix) : ""));
                int diff = 0;
                int different = 0;
                int maxRadius = lineEnd - endPos + 1;
                int cutPos;
                // move the cut position until the ellipsis and toggle label fit on the last visible line
                if ((float) availableWidth > toggleTextWidth) {
                    // Grows the kept text one character at a time until that extra width plus the
                    // suffix no longer fits, stopping at the end of the text or after reaching
                    // lineEnd + 1.
                    while ((float) availableWidth > different + toggleTextWidth) {
                        ++diff;
                        if (endPos + diff > this.text.length()) {
                            break;
                        }
                        different = (int) (textPaint.measureText(this.text.subSequence(endPos, endPos + diff).toString()) + 0.5D);
                        if (diff >= maxRadius) {
                            break;
                        }
                    }
                    // The last added character is the one that made it overflow, so the cut backs
                    // off by one.
                    cutPos = endPos + (diff - 1);
                } else {
                    // Not enough room: drops characters from the end until the freed width covers
                    // the suffix, stopping at the line start.
                    while (different + availableWidth < toggleTextWidth) {
                        --diff;
                        if (endPos + diff <= startPos) {
                            break;
                        }
                        different = (int) (textPaint.measureText(this.text.subSequence(endPos + diff, endPos).toString()) + 0.5D);
                        if (diff >= maxRadius) {
                            break;
                        }
                    }
                    // diff is zero or negative here, so the cut moves left of endPos.
                    cutPos = endPos + diff;
                }

                // Trailing newlines are stripped so the ellipsis stays on the last visible line
                // instead of starting a new one.
                CharSequence newText = this.trimTrailingNewlines(this.text.subSequence(0, cutPos));
                SpannableStringBuilder s = (new SpannableStringBuilder(newText)).append(this.ellipsisText);
                if (this.showToggle) {
                    String str = this.emptyIfBlank(this.expandPrefix);
                    s.append(str + this.emptyIfBlank(this.expandLabel));
                    // Flag 33 is Spanned.SPAN_EXCLUSIVE_EXCLUSIVE; only the label is clickable,
                    // not the prefix or ellipsis.
                    s.setSpan(this.toggleSpan, s.length() - this.safeLength(this.expandLabel), s.length(), 33);
                }

                // Links are matched again on the built text, so a URL cut by truncation is matched
                // only up to the cut.
                applyLinkSpans(s);
                return s;
            }
            case 1:
                // Without allowShrink the expanded text has no toggle, so it cannot be collapsed
                // from the view.
                if (!this.allowShrink) {
                    return this.buildSpannable(this.text);
                } else {
                    this.layout = new DynamicLayout(this.text, textPaint, layoutWidth, Layout.Alignment.ALIGN_NORMAL, 1.0F, 0.0F, false);
                    if (this.layout.getLineCount() <= this.maxLines) {
                        this.truncated = false;
                        return this.buildSpannable(this.text);
                    } else {
                        this.truncated = true;
                        // Text that fits in maxLines gets no shrink label; otherwise the prefix
                        // and label are added after the full text.
                        SpannableStringBuilder expandedText = (new SpannableStringBuilder(this.text)).append(this.shrinkPrefix).append(this.emptyIfBlank(this.shrinkLabel));
                        applyLinkSpans(expandedText);
                        // The span covers the last safeLength(shrinkLabel) characters, so an empty
                        // label yields an empty span range.
                        expandedText.setSpan(this.toggleSpan, expandedText.length() - this.safeLength(this.shrinkLabel), expandedText.length(), 33);
                        return expandedText;
                    }
                }
            default:
                return this.buildSpannable(this.text);
        }
    }

    private SpannableStringBuilder buildSpannable(CharSequence builder) {
        SpannableStringBuilder sb;
        sb = new SpannableStringBuilder(builder);
        applyLinkSpans(sb);
        return sb;
    }

    private void applyLinkSpans(SpannableStringBuilder sb) {
        if (!this.autoLink) {
            return;
        }
        ArrayList<LinkInfo> links = new ArrayList<>();
        // Matches http or https URLs, stopping at a space, comma, quote, closing bracket or
        // parenthesis, and never ending on a period.
        collectLinks(links, sb, Pattern.compile("([Hh][tT][tT][pP][sS]?:\\/\\/[^ ,'\">\\]\\)]*[^\\. ,'\">\\]\\)])"));

        for (int i = 0; i < links.size(); ++i) {
            LinkInfo info = links.get(i);
            // Each span keeps its match start, which equals the offset in the full text because
            // truncated text is always a prefix of it.
            sb.setSpan(info.span, info.start, info.end, 33);
        }
    }

    private Layout getValidLayout() {
        return this.layout != null ? this.layout : this.getLayout();
    }

    private String trimTrailingNewlines(CharSequence text) {
        String newText;
        for (newText = text.toString(); newText.endsWith("\n"); newText = newText.substring(0, newText.length() - 1)) {
        }
        return newText;
    }

    /**
     * Returns 0 for whatever StringUtils.isEmpty reports as empty, so null labels and prefixes add
     * no length.
     */
    private int safeLength(String s) {
        return StringUtils.isEmpty(s) ? 0 : s.length();
    }

    private String emptyIfBlank(String s) {
        return StringUtils.isEmpty(s) ? "" : s;
    }

    private List<LinkInfo> findLinks(CharSequence text) {
        ArrayList<LinkInfo> linkSpecs = new ArrayList<>();
        // Same pattern as applyLinkSpans, but run on the full source text so complete URLs are
        // kept in links.
        collectLinks(linkSpecs, text, Pattern.compile("([Hh][tT][tT][pP][sS]?:\\/\\/[^ ,'\">\\]\\)]*[^\\. ,'\">\\]\\)])"));
        return linkSpecs;
    }

    private void collectLinks(List<LinkInfo> links, CharSequence sb, Pattern pattern) {
        Matcher m = pattern.matcher(sb);

        while (m.find()) {
            int start = m.start();
            int end = m.end();
            LinkInfo linkSpec = new LinkInfo();
            linkSpec.text = sb.subSequence(start, end);
            // The span's url is a fallback; onClick replaces it with the full-text match at the
            // same start offset.
            linkSpec.span = new LinkSpan(linkSpec.text.toString(), start);
            linkSpec.start = start;
            linkSpec.end = end;
            links.add(linkSpec);
        }

    }


    /**
     * Reports the result of the last line-count check, not the current expandState.
     */
    public boolean isTruncated() {
        return this.truncated;
    }

    public void setExpandListener(ExpandListener expandListener) {
        this.expandListener = expandListener;
    }

    /**
     * onExpand and onShrink are called after expandState has changed but before the text is
     * rebuilt.
     */
    public interface ExpandListener {
        void onExpand(ExpandableTextView expandableTextView);

        void onShrink(ExpandableTextView expandableTextView);

        void onTextLinkClick(String url);
    }

    public class LinkSpan extends ClickableSpan {
        private String url;
        private int position;

        public LinkSpan(String url, int position) {
            this.position = position;
            this.url = url;
        }


        @Override
        public void onClick(View widget) {
            // A link cut off by truncation starts at the same offset in links, so the listener
            // receives the complete URL rather than the cut one.
            for (int i = 0; i < ExpandableTextView.this.links.size(); ++i) {
                LinkInfo link = ExpandableTextView.this.links.get(i);
                if (link.start == this.position) {
                    this.url = String.valueOf(link.text);
                }
            }

            if (ExpandableTextView.this.expandListener != null) {
                ExpandableTextView.this.expandListener.onTextLinkClick(this.url);
            }

        }


        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            // Links are drawn in the shrink label color, not in a separate link color.
            ds.setColor(ExpandableTextView.this.shrinkTextColor);
        }
    }


    private class ToggleSpan extends ClickableSpan {
        private boolean highlight;

        private ToggleSpan() {
        }

        @Override
        public void onClick(View widget) {
            // Only states 0 and 1 flip; any other state is left as is but the text is still
            // rebuilt.
            switch (ExpandableTextView.this.expandState) {
                case 0:

                    ExpandableTextView.this.expandState = 1;
                    if (ExpandableTextView.this.expandListener != null) {
                        ExpandableTextView.this.expandListener.onExpand(ExpandableTextView.this);
                    }
                    break;
                case 1:

                    ExpandableTextView.this.expandState = 0;
                    if (ExpandableTextView.this.expandListener != null) {
                        ExpandableTextView.this.expandListener.onShrink(ExpandableTextView.this);
                    }
            }
            // Rebuilding replaces this span's surrounding text with the version for the new state.
            ExpandableTextView.this.refreshText();


        }


        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            // highlight is read here to pick a background; with it false the background is
            // transparent.
            switch (ExpandableTextView.this.expandState) {
                case 0:
                    ds.setColor(ExpandableTextView.this.expandTextColor);
                    ds.bgColor = highlight ? expandBgColor : 0;
                    break;
                case 1:
                    ds.setColor(ExpandableTextView.this.shrinkTextColor);
                    ds.bgColor = highlight ? shrinkBgColor : 0;
                default:
            }
            // The underline is removed after the super call so it overrides the ClickableSpan
            // default.
            ds.setUnderlineText(false);
        }
    }

    class LinkInfo {
        CharSequence text;
        int start;
        int end;
        LinkSpan span;
    }
}
