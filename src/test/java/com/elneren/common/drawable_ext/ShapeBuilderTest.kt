/*
 * Builds drawables with ShapeBuilder under Robolectric and reads back the GradientDrawable it
 * produces. Corner sizes given in dp are scaled by display density, unless the final flag passed
 * to corner is false. Each builder argument maps onto GradientDrawable's eight-entry radii array.
 * A gradient set after a solid fill replaces it, while the oval shape is kept. Utils is
 * initialised with the application before each test.
 */
package com.elneren.common.drawable_ext

import android.app.Application
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import com.elneren.common.Utils
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ShapeBuilderTest {
    private val density get() = RuntimeEnvironment.getApplication().resources.displayMetrics.density

    @Before
    fun init() = Utils.init(RuntimeEnvironment.getApplication())

    @Test
    fun cornersAreDpAndGoTopLeftTopRightBottomLeftBottomRight() {
        val all = ShapeBuilder().corner(4f).solid("#2066FF").build() as GradientDrawable
        // A single value fills all four corners, and each corner takes two entries (x and y
        // radius). At density 2, for example, 4dp becomes eight entries of 8.
        assertArrayEquals(FloatArray(8) { 4 * density }, all.cornerRadii, 0.01f)
        assertEquals(Color.parseColor("#2066FF"), all.color!!.defaultColor)

        val top = ShapeBuilder().corner(16f, 16f).build() as GradientDrawable
        val d = 16 * density
        // With two values, the top-left and top-right corners get 16dp and the bottom four entries
        // stay 0.
        assertArrayEquals(floatArrayOf(d, d, d, d, 0f, 0f, 0f, 0f), top.cornerRadii, 0.01f)

        // px radii; GradientDrawable lists them clockwise: top-left, top-right, bottom-right, bottom-left
        val diagonal = ShapeBuilder().corner(10f, 0f, 0f, 10f, false).build() as GradientDrawable
        // The builder's arguments run top-left, top-right, bottom-left, bottom-right. So 10,0,0,10
        // puts 10 on the top-left and bottom-right, which are entries 0–1 and 4–5 in the array.
        assertArrayEquals(floatArrayOf(10f, 10f, 0f, 0f, 10f, 10f, 0f, 0f), diagonal.cornerRadii, 0.01f)
    }

    @Test
    fun gradientOverridesSolidAndOvalIsKept() {
        val shape = ShapeBuilder().shape(Shape.OVAL).solid("#000000")
            .gradient(GradientDrawable.Orientation.LEFT_RIGHT, "#FFEEF7FF", "#FFF9F3FE")
            .build() as GradientDrawable

        assertEquals(GradientDrawable.OVAL, shape.shape)
        assertEquals(GradientDrawable.Orientation.LEFT_RIGHT, shape.orientation)
        // The solid black fill set earlier is gone: the drawable holds only the two gradient
        // colours.
        assertArrayEquals(intArrayOf(Color.parseColor("#FFEEF7FF"), Color.parseColor("#FFF9F3FE")), shape.colors)
    }
}
