package io.torderex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.os.Parcel;
import android.text.method.SingleLineTransformationMethod;
import android.view.View;
import android.view.ViewGroup;

import androidx.emoji2.text.EmojiCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.vpn.support.EmojiTransformationMethod;
import app.vpn.support.LastItemDecoration;
import app.vpn.support.RegexBooleanParser;
import app.vpn.support.ResponseCreator;
import app.vpn.support.ResponseData;
import app.vpn.support.SingleValueIterator;

import com.google.android.gms.common.Feature;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Iterator;
import java.util.NoSuchElementException;

/** J18: each library piece does its one call, error paths included. */
@RunWith(RobolectricTestRunner.class)
public class LibraryPiecesTest {
    @Test
    public void parcelIteratorAndFlag() {
        Parcel parcel = Parcel.obtain();
        int start = SafeParcelWriter.beginObjectHeader(parcel);
        SafeParcelWriter.writeInt(parcel, 3, 7);
        SafeParcelWriter.writeString(parcel, 9, "unknown field", false);
        SafeParcelWriter.writeTypedArray(parcel, 2, new Feature[]{new Feature("f", 2L)}, 0, false);
        SafeParcelWriter.finishObjectHeader(parcel, start);
        parcel.setDataPosition(0);
        ResponseData data = (ResponseData) new ResponseCreator().createFromParcel(parcel);
        assertEquals(7, data.number);
        assertEquals("f", data.features[0].getName());
        assertNull(data.bundle);

        Iterator it = new SingleValueIterator(null);
        assertNull(it.next());
        assertFalse(it.hasNext());
        assertThrows(NoSuchElementException.class, it::next);

        RegexBooleanParser flag = new RegexBooleanParser(null, "flag", false);
        assertEquals(true, flag.parse("Yes"));
        assertEquals(false, flag.parse("0"));
        assertNull(flag.parse("maybe"));
    }

    @Test
    public void emojiAndDecoration() {
        EmojiCompat.reset(new EmojiCompat.Config(callback -> callback.onFailed(null)) { });
        View view = new View(TordeRexApp.instance);
        assertEquals("a b", new EmojiTransformationMethod(SingleLineTransformationMethod.getInstance())
                .getTransformation("a\nb", view).toString());

        RecyclerView list = new RecyclerView(TordeRexApp.instance);
        list.setLayoutManager(new LinearLayoutManager(TordeRexApp.instance));
        list.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
                return new RecyclerView.ViewHolder(new View(parent.getContext())) { };
            }
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) { }
            public int getItemCount() {
                return 2;
            }
        });
        list.measure(0, 0);
        list.layout(0, 0, 10, 100);
        LastItemDecoration decoration = new LastItemDecoration(TordeRexApp.instance);
        GradientDrawable divider = new GradientDrawable();
        divider.setSize(1, 4);
        decoration.setDrawable(divider);
        Rect first = new Rect(), last = new Rect();
        decoration.getItemOffsets(first, list.getChildAt(0), list, null);
        decoration.getItemOffsets(last, list.getChildAt(1), list, null);
        assertEquals(4, first.bottom);
        assertEquals(new Rect(), last);
    }
}
