/*
 * Robolectric tests that check the generated R class against the packaged resources. Each int
 * field in the nested R classes, except styleable, must resolve back to its own package, type and
 * field name. Sample strings, a color and a dimension must resolve; all drawables must load; all
 * layouts and menus must inflate and together carry every view id. Styleable indices must read the
 * right attributes, and two themes must supply expected attributes. All tests share one
 * application context and its Resources, and none depends on another running first.
 */
package com.prinora.wweframe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.PopupMenu;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class RTest {
    /**
     * Id names excluded from the carried-id check, because no inflated view or menu item holds
     * them; they include the values written to guidelines and mapType below.
     */
    private static final List<String> ENUM_IDS =
            Arrays.asList("hybrid", "none", "normal", "satellite", "terrain", "off", "on", "onTouch");

    private final Context context = RuntimeEnvironment.getApplication();
    private final Resources res = context.getResources();

    /**
     * Keeps only public int fields, so it skips int[] fields such as the arrays in R.styleable.
     */
    private static List<Field> fields(Class<?> type) {
        List<Field> ints = new ArrayList<>();
        for (Field field : type.getFields()) {
            if (field.getType() == int.class) {
                ints.add(field);
            }
        }
        return ints;
    }

    @Test
    public void everyIdNamesItsResource() throws Exception {
        int count = 0;
        for (Class<?> type : R.class.getClasses()) {
            // Styleable fields are attribute arrays and array indices rather than resource ids, so
            // getResourceName cannot resolve them.
            if (type == R.styleable.class) {
                continue;
            }
            for (Field field : fields(type)) {
                int id = field.getInt(null);
                // For R.string.app_name the expected name is
                // "com.prinora.wweframe:string/app_name"; the field name serves as the failure
                // message.
                assertEquals(field.getName(), "com.prinora.wweframe:" + type.getSimpleName() + "/" + field.getName(),
                        res.getResourceName(id));
                count++;
            }
        }
        // Total count of checked fields, so adding or removing any non-styleable resource changes
        // it and requires updating this number.
        assertEquals(335, count);
    }

    @Test
    public void valuesResolveWithTheAppsOwnFirst() {
        assertEquals("Photo Frame", res.getString(R.string.app_name));
        assertEquals("Settings", res.getString(R.string.action_settings));
        // Compares the resolved ARGB int: black with alpha 0x50.
        assertEquals(0x50000000, res.getColor(R.color.black_translucent, null));
        // Pixel size is 16dp scaled by density, so at density 1.0 it must be 16.0, within 0.01.
        assertEquals(16 * res.getDisplayMetrics().density, res.getDimension(R.dimen.activity_vertical_margin), 0.01f);
    }

    @Test
    public void drawablesLoadLayoutsAndMenusInflateAndCarryEveryId() throws Exception {
        for (Field field : fields(R.drawable.class)) {
            assertNotNull(field.getName(), context.getDrawable(field.getInt(null)));
        }
        Set<Integer> carried = new HashSet<>();
        LayoutInflater inflater = LayoutInflater.from(context);
        for (Field field : fields(R.layout.class)) {
            // A fresh parent for each layout keeps earlier views out of this tree, and attaching
            // to it lets merge-rooted layouts inflate.
            ViewGroup parent = new FrameLayout(context);
            inflater.inflate(field.getInt(null), parent, true);
            collectIds(parent, carried);
        }
        for (Field field : fields(R.menu.class)) {
            // The popup serves only to inflate the menu resource into a Menu; its bare anchor view
            // is never shown.
            PopupMenu popup = new PopupMenu(context, new View(context));
            popup.inflate(field.getInt(null));
            Menu menu = popup.getMenu();
            for (int i = 0; i < menu.size(); i++) {
                carried.add(menu.getItem(i).getItemId());
            }
        }
        for (Field field : fields(R.id.class)) {
            if (!ENUM_IDS.contains(field.getName())) {
                assertTrue(field.getName(), carried.contains(field.getInt(null)));
            }
        }
    }

    /**
     * Depth-first walk that adds the id of every view, including the root, whose id is View.NO_ID
     * when none is set.
     */
    private static void collectIds(View view, Set<Integer> ids) {
        ids.add(view.getId());
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectIds(group.getChildAt(i), ids);
            }
        }
    }

    @Test
    public void styleablesReadAttributesAtTheirIndices() {
        AttributeSet crop = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.guidelines, "onTouch")
                .addAttribute(R.attr.fixAspectRatio, "true")
                .addAttribute(R.attr.aspectRatioY, "7")
                .addAttribute(R.attr.imageResource, "@drawable/crop")
                .build();
        TypedArray a = context.obtainStyledAttributes(crop, R.styleable.CropImageView);
        // The test expects the enum value onTouch to read back as 1.
        assertEquals(1, a.getInt(R.styleable.CropImageView_guidelines, -1));
        assertTrue(a.getBoolean(R.styleable.CropImageView_fixAspectRatio, false));
        assertEquals(7, a.getInt(R.styleable.CropImageView_aspectRatioY, -1));
        assertEquals(R.drawable.crop, a.getResourceId(R.styleable.CropImageView_imageResource, 0));
        // Recycling returns the array to the pool before the variable is reused for the map
        // attributes.
        a.recycle();

        AttributeSet map = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.mapType, "satellite")
                .build();
        a = context.obtainStyledAttributes(map, R.styleable.MapAttrs);
        // The test expects the enum value satellite to read back as 2.
        assertEquals(2, a.getInt(R.styleable.MapAttrs_mapType, -1));
        a.recycle();
    }

    @Test
    public void themesGiveTheGalleryBackgroundAndAFloatingDialog() {
        Resources.Theme app = res.newTheme();
        app.applyStyle(R.style.AppTheme, true);
        TypedArray gallery = app.obtainStyledAttributes(R.styleable.Gallery1);
        // A nonzero resource id means AppTheme supplies a galleryItemBackground.
        assertTrue(gallery.getResourceId(R.styleable.Gallery1_android_galleryItemBackground, 0) != 0);
        gallery.recycle();

        Resources.Theme dialog = res.newTheme();
        dialog.applyStyle(R.style.FullHeightDialog, true);
        // The single-entry array means index 0 below reads windowIsFloating.
        TypedArray floating = dialog.obtainStyledAttributes(new int[] {android.R.attr.windowIsFloating});
        assertTrue(floating.getBoolean(0, false));
        floating.recycle();
    }
}
