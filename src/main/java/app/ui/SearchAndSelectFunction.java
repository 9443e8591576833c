/*
 * Bundles four two-argument callbacks chosen by kind, with owner holding whatever object each one
 * needs. Kind 0 refreshes the cache manager's select-all state after a song's selection changes.
 * Kind 1 stores recommendation counts on the shared playlist fragment. Kinds 2 and 3 search text
 * from a start index, kind 2 for any of a set of characters and the default kind for any of a list
 * of strings. Both return a Pair of match position and match length, or null when nothing matches.
 */
package app.ui;

import app.song.adapter.SongAndPlaylistAdapter;
import com.evvolia.app.CacheManagerFragment;
import com.evvolia.app.SharedPlaylistFragment;
import com.evvolia.app.databinding.FragmentCacheManagerBinding;
import com.evvolia.app.model.Song;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.NoSuchElementException;

public final class SearchAndSelectFunction extends kotlin.jvm.internal.Lambda implements kotlin.jvm.functions.Function2 {
    public final int kind;
    public final Object owner;

    public SearchAndSelectFunction(int kind, Object owner) {
        super(2);
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final Object invoke(Object first, Object second) {
        switch (this.kind) {
            // Apart from the null check, both arguments are ignored, because the state is
            // recomputed from the adapter.
            case 0: {
                Song song = (Song) first;
                Boolean selected = (Boolean) second;
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(song, "<anonymous parameter 0>");
                CacheManagerFragment fragment = (CacheManagerFragment) this.owner;
                SongAndPlaylistAdapter adapter = fragment.cacheAdapter;
                if (adapter == null) {
                    kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("cacheAdapter");
                    throw null;
                }
                // selectedSongs is cast to LinkedHashSet, so each selected song is counted only
                // once.
                int selectedCount = ((LinkedHashSet) adapter.selectedSongs).size();
                ArrayList items = adapter.items;
                boolean allSelected;
                // A full selection needs a non-empty list: 3 selected out of 3 gives true, but 0
                // out of 0 gives false.
                if (selectedCount == items.size() && !items.isEmpty()) {
                    allSelected = true;
                } else {
                    allSelected = false;
                }
                fragment.allSelected = allSelected;
                FragmentCacheManagerBinding binding = fragment.binding;
                if (binding == null) {
                    kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("binding");
                    throw null;
                }
                // The button label switches between two texts according to allSelected.
                binding.selectAllButton.setText(allSelected ? "\u53d6\u6d88\u5168\u9009" : "\u5168\u9009");
                return kotlin.Unit.INSTANCE;
            }
            case 1: {
                // The first argument is the recommended count and the second is the daily quota.
                int recommendedCount = ((Number) first).intValue();
                int dailyQuota = ((Number) second).intValue();
                SharedPlaylistFragment fragment = (SharedPlaylistFragment) this.owner;
                // When fragment.isAdded() is false, both values are dropped and the quota text is not
                // refreshed.
                if (fragment.isAdded()) {
                    fragment.recommendedCount = recommendedCount;
                    fragment.dailyQuota = dailyQuota;
                    SharedPlaylistFragment.updateQuotaText(fragment);
                }

                return kotlin.Unit.INSTANCE;
            }
            case 2: {
                CharSequence text = (CharSequence) first;
                int startIndex = ((Number) second).intValue();
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(text, "$this$$receiver");
                // Here owner must be a char array, and characters are compared case-sensitively.
                int index = kotlin.text.StringsKt.indexOfAny(text, (char[]) this.owner, startIndex, false);
                kotlin.Pair result;
                // A hit always has length 1: the chars {',', ';'} searched in "a;b" from 0 give
                // (1, 1).
                if (index < 0) {
                    result = null;
                } else {
                    Integer position = index;
                    Integer length = 1;
                    result = new kotlin.Pair(position, length);
                }

                // A null result means no listed character occurs at or after startIndex.
                return result;
            }
            default: {
                CharSequence text = (CharSequence) first;
                int startIndex = ((Number) second).intValue();
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(text, "$this$$receiver");
                // Here owner must be a List of Strings, and the result pairs the match position
                // with the length of the matched string.
                List strings = (List) this.owner;
                // An empty list skips the single-string path, and the scan then finds no
                // candidate, so the result is null.
                int size = strings.size();
                kotlin.Pair result = null;
                kotlin.Pair match;
                search: {
                    // With exactly one string, a plain indexOf from startIndex finds its first
                    // occurrence.
                    if (size == 1) {
                        int count = strings.size();
                        if (count == 0) {
                            throw new NoSuchElementException("List is empty.");
                        }

                        if (count != 1) {
                            throw new IllegalArgumentException("List has more than one element.");
                        }

                        String single = (String) strings.get(0);
                        int index = kotlin.text.StringsKt.indexOf(text, single, startIndex, false);
                        if (index >= 0) {
                            Integer position = index;
                            match = new kotlin.Pair(position, single);
                        } else {
                            match = null;
                        }
                    } else {
                        // A negative start is moved to 0, and a start past text.length() gives an
                        // empty range and no match.
                        if (startIndex < 0) {
                            startIndex = 0;
                        }

                        // The range runs up to text.length() inclusive, so an empty candidate
                        // string can still match at the very end.
                        kotlin.ranges.IntProgression indices = new kotlin.ranges.IntRange(startIndex, text.length());
                        boolean isString = text instanceof String;
                        int step = indices.getStep();
                        int last = indices.getLast();
                        // String texts use String regionMatches, while other CharSequences go
                        // through the generic regionMatchesImpl; the scan is otherwise the same.
                        if (isString) {
                            if (step > 0 && startIndex <= last || step < 0 && last <= startIndex) {
                                // Positions are tried in order, and at each position the strings
                                // are tried in list order. So the earliest position wins, and at a
                                // tie the first listed string wins rather than the longest: ["ab",
                                // "abc"] searched in "xabc" from 0 gives (1, 2).
                                while (true) {
                                    Iterator iterator = strings.iterator();
                                    Object found;
                                    String candidate;
                                    String source;
                                    do {
                                        if (!iterator.hasNext()) {
                                            found = null;
                                            break;
                                        }
                                        found = iterator.next();
                                        candidate = (String) found;
                                        source = (String) text;
                                    } while (!kotlin.text.StringsKt.regionMatches(candidate, 0, source, startIndex, candidate.length(), false));
                                    String matched = (String) found;
                                    if (matched != null) {
                                        Integer position = startIndex;
                                        match = new kotlin.Pair(position, matched);
                                        break search;
                                    }
                                    // The loop stops after checking the last position of the
                                    // range.
                                    if (startIndex == last) {
                                        break;
                                    }
                                    startIndex += step;
                                }
                                match = null;
                            } else {
                                match = null;
                            }
                        } else if (step > 0 && startIndex <= last || step < 0 && last <= startIndex) {
                            // This is the same scan as the String branch above.
                            while (true) {
                                Iterator iterator = strings.iterator();
                                Object found;
                                String candidate;
                                do {
                                    if (!iterator.hasNext()) {
                                        found = null;
                                        break;
                                    }
                                    found = iterator.next();
                                    candidate = (String) found;
                                } while (!kotlin.text.StringsKt.regionMatchesImpl(candidate, 0, text, startIndex, candidate.length(), false));
                                String matched = (String) found;
                                if (matched != null) {
                                    Integer position = startIndex;
                                    match = new kotlin.Pair(position, matched);
                                    break search;
                                }
                                if (startIndex == last) {
                                    break;
                                }
                                startIndex += step;
                            }
                            match = null;
                        } else {
                            match = null;
                        }
                    }
                }
                // The returned Pair holds the matched string's length in place of the string
                // itself.
                if (match != null) {
                    Object position = match.getFirst();
                    Integer length = ((String) match.getSecond()).length();
                    result = new kotlin.Pair(position, length);
                }
                return result;
            }
        }
    }
}
