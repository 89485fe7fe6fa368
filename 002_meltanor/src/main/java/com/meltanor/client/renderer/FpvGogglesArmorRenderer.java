/*
 * Geckolib armor renderer for the goggles item, which always draws it with a new
 * FpvGogglesGeoModel passed to the superclass.
 */
package com.meltanor.client.renderer;

import com.meltanor.client.model.FpvGogglesGeoModel;
import com.meltanor.item.FpvGogglesItem;

import software.bernie.geckolib.renderer.GeoArmorRenderer;

public class FpvGogglesArmorRenderer extends GeoArmorRenderer<FpvGogglesItem> {
    public FpvGogglesArmorRenderer() {
        super(new FpvGogglesGeoModel());
    }
}
