package com.meltanor.gui.screen;

import com.meltanor.client.osd.OsdLayout;
import com.meltanor.client.osd.OsdLayoutIO;
import com.meltanor.client.osd.OsdLogger;
import com.meltanor.gui.addon.BackFooter;
import com.meltanor.gui.addon.WizardHeader;
import com.meltanor.gui.entry.SingleButtonEntry;
import com.meltanor.gui.list.FPVList;

import java.nio.file.Path;
import java.util.List;
import java.util.function.Consumer;

import javax.annotation.Nullable;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.resources.language.I18n;
import net.minecraft.network.chat.Component;

/**
 * Lists the exported OSD layouts. Picking one hands the imported layout to onImport and returns to
 * the parent; nothing is stored until the builder saves. A failed import stays on this screen.
 */
public class OsdImportScreen extends FpvScreen {
    private final Consumer<OsdLayout> onImport;
    private FPVList list;
    @Nullable
    private String error;

    public OsdImportScreen(Screen parent, Consumer<OsdLayout> onImport) {
        super(parent,
            new WizardHeader(Component.m_237115_("meltanor.osdImport.title"), false),
            new BackFooter());
        this.onImport = onImport;
    }

    @Override
    protected void m_7856_() {
        super.m_7856_();

        // Read again on every init, so files exported meanwhile show up.
        this.list = new FPVList(this);
        List<Path> layouts = OsdLayoutIO.listLayouts();
        if (layouts.isEmpty()) {
            list.m_7085_(new SingleButtonEntry(list, "", I18n.m_118938_("meltanor.osdImport.noLayouts"), btn -> {}));
        }
        for (Path file : layouts) {
            list.m_7085_(new SingleButtonEntry(list, "", file.getFileName().toString(), btn -> importLayout(file)));
        }
        this.m_7787_(list);
    }

    @Override
    public void renderCustom(GuiGraphics g, int pMouseX, int pMouseY, float pPartialTick) {
        list.m_88315_(g, pMouseX, pMouseY, pPartialTick);
        if (error != null) {
            // Just above the footer row.
            g.m_280137_(this.f_96547_, error, this.f_96543_ / 2, this.f_96544_ - 44, 0xFF5555);
        }
    }

    private void importLayout(Path file) {
        try {
            OsdLayout layout = OsdLayoutIO.importLayout(file);
            OsdLogger.layoutInfo("Imported layout from {}", file.getFileName());
            onImport.accept(layout);
            m_7379_();
        } catch (Exception e) {
            // Malformed JSON throws unchecked exceptions as well as IOException.
            OsdLogger.layoutError("Failed to import layout {}", file.getFileName(), e);
            error = I18n.m_118938_("meltanor.osdImport.failed", file.getFileName().toString());
        }
    }
}
