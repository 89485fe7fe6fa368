/*
 * Builds a scrollable checklist of on-screen display elements. Each category from
 * OsdElementRegistry becomes an uppercased header followed by one row for each type the given
 * OsdLayout holds an element for. Rows keep a reference to the layout's OsdElement and read its
 * visibility on every draw, so a toggle shows without a rebuild. A left click flips the element
 * and runs onVisibilityChange. rebuild() recreates all rows while keeping the scroll position.
 */
package com.meltanor.gui.list;

import com.meltanor.client.osd.OsdElement;
import com.meltanor.client.osd.OsdElementRegistry;
import com.meltanor.client.osd.OsdElementType;
import com.meltanor.client.osd.OsdLayout;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.ContainerObjectSelectionList;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.narration.NarratableEntry;
import net.minecraft.client.gui.screens.Screen;

/**
 * Scrollable list of OSD element visibility toggles, grouped by category.
 */
public class OsdElementList extends ContainerObjectSelectionList<OsdElementList.Entry> {

    private static final int COLOR_PRIMARY = 0xFFFFBB00;
    private static final int COLOR_TEXT = 0xFFF2F2F2;
    private static final int COLOR_CHECK_BG = 0xFF2A2A2A;
    private static final int COLOR_CHECK_BORDER = 0xFF555555;
    private static final int COLOR_CHECK_MARK = 0xFFFFBB00;
    private static final int ITEM_HEIGHT = 14;
    private static final int CATEGORY_EXTRA_TOP = 2;
    private static final int CHECK_SIZE = 8;

    private final OsdLayout layout;
    private final Runnable onVisibilityChange;

    public OsdElementList(Screen parent, int x, int y, int width, int height,
                          OsdLayout layout, Runnable onVisibilityChange) {
        // The base constructor takes only a width, so the left and right x bounds are set here
        // from x; the row and scrollbar overrides below work from these two fields.
        super(Minecraft.m_91087_(), width, height, y, y + height, ITEM_HEIGHT);
        this.f_93393_ = x;
        this.f_93392_ = x + width;
        this.layout = layout;
        this.onVisibilityChange = onVisibilityChange;
        this.m_93488_(false);
        this.m_93496_(false);
        buildEntries();
    }

    private void buildEntries() {
        // Clearing first lets rebuild() replace the rows instead of adding to them.
        m_93516_();
        // Headers follow the iteration order of the map that getByCategory returns.
        Map<String, List<OsdElementType>> byCategory = OsdElementRegistry.getByCategory();
        for (var cat : byCategory.entrySet()) {
            m_7085_(new CategoryHeader(cat.getKey()));
            for (OsdElementType type : cat.getValue()) {
                OsdElement elem = layout.getElement(type.getName());
                // Types with no element in this layout are skipped, so a category can show a
                // header with no rows under it.
                if (elem != null) {
                    m_7085_(new ElementEntry(type, elem));
                }
            }
        }
    }

    public void rebuild() {
        // The scroll offset is read before the rows are recreated and written back afterwards, so
        // the view does not jump back to the top.
        double scroll = this.m_93517_();
        buildEntries();
        this.m_93410_(scroll);
    }

    @Override
    protected int m_5756_() {
        return this.f_93392_ - 6;
    }

    @Override
    public int m_5759_() {
        // Rows are 10 pixels narrower than the list; with x 10 and width 150, rows start at 12 and
        // are 140 wide, and the scrollbar sits at 154.
        return this.f_93392_ - this.f_93393_ - 10;
    }

    @Override
    public int m_5747_() {
        return this.f_93393_ + 2;
    }

    @Override
    protected void m_7154_(GuiGraphics graphics, int mouseX, int mouseY) {}

    public static abstract class Entry extends ContainerObjectSelectionList.Entry<Entry> {}

    private static class CategoryHeader extends Entry {
        private final String label;

        CategoryHeader(String category) {
            this.label = category.toUpperCase();
        }

        @Override
        public void m_6311_(GuiGraphics graphics, int index, int top, int left, int width, int height,
                           int mouseX, int mouseY, boolean hovered, float partialTick) {
            Font font = Minecraft.m_91087_().f_91062_;
            // Centres the text vertically and then shifts it 2 down; with a 14-pixel row and a
            // font height of 9, the text starts 4 pixels below the top.
            int textY = top + (height - font.f_92710_) / 2 + 2;
            graphics.m_280056_(font, label, left + 1, textY, COLOR_PRIMARY, true);
        }

        @Override
        public java.util.List<? extends GuiEventListener> m_6702_() {
            return Collections.emptyList();
        }
        @Override
        public java.util.List<? extends NarratableEntry> m_142437_() {
            return Collections.emptyList();
        }
    }

    private class ElementEntry extends Entry {
        private final OsdElementType type;
        private final OsdElement element;

        ElementEntry(OsdElementType type, OsdElement element) {
            this.type = type;
            this.element = element;
        }

        @Override
        public void m_6311_(GuiGraphics graphics, int index, int top, int left, int width, int height,
                           int mouseX, int mouseY, boolean hovered, float partialTick) {
            Font font = Minecraft.m_91087_().f_91062_;

            // Checkbox
            int cbX = left + 1;
            // In a 14-pixel row the 8-pixel box starts 3 pixels below the top. The border,
            // background and mark are drawn as nested squares 8, 6 and 4 pixels wide.
            int cbY = top + (height - CHECK_SIZE) / 2;
            graphics.m_280509_(cbX, cbY, cbX + CHECK_SIZE, cbY + CHECK_SIZE, COLOR_CHECK_BORDER);
            graphics.m_280509_(cbX + 1, cbY + 1, cbX + CHECK_SIZE - 1, cbY + CHECK_SIZE - 1, COLOR_CHECK_BG);
            if (element.isVisible()) {
                graphics.m_280509_(cbX + 2, cbY + 2, cbX + CHECK_SIZE - 2, cbY + CHECK_SIZE - 2, COLOR_CHECK_MARK);
            }

            // Name, vertically centered and truncated to fit
            int textX = cbX + CHECK_SIZE + 3;
            int textY = top + (height - font.f_92710_) / 2 + 1;
            int maxTextW = (left + width) - textX;
            String name = type.getDisplayName();
            // Characters are cut from the end until the name plus ".." fits. The loop stops at one
            // character so it ends even when nothing fits, and the suffix is added after the loop.
            if (font.m_92895_(name) > maxTextW) {
                while (name.length() > 1 && font.m_92895_(name + "..") > maxTextW) {
                    name = name.substring(0, name.length() - 1);
                }
                name = name + "..";
            }
            graphics.m_280056_(font, name, textX, textY, COLOR_TEXT, true);
        }

        @Override
        public boolean m_6375_(double mouseX, double mouseY, int button) {
            // Only the left button toggles and consumes the click; other buttons return false and
            // are left to the caller.
            if (button == 0) {
                element.setVisible(!element.isVisible());
                onVisibilityChange.run();
                return true;
            }
            return false;
        }

        @Override
        public java.util.List<? extends GuiEventListener> m_6702_() {
            return Collections.emptyList();
        }
        @Override
        public java.util.List<? extends NarratableEntry> m_142437_() {
            return Collections.emptyList();
        }
    }
}
