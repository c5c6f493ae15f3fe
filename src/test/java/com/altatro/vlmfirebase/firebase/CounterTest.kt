/*
 * Robolectric tests of the Firestore counter helpers: totals shown in TextViews, and a user's like
 * or dislike added or removed along with a change to the counter document's shard1 field. Counters
 * are seeded through counter(), and results come back through callbacks on the main looper, so
 * every check first waits with waitUntil.
 */
package com.altatro.vlmfirebase.firebase

import android.widget.TextView
import com.google.firebase.firestore.DocumentReference
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.SetOptions
import io.reactivex.disposables.Disposables
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CounterTest {
    private val firestore = FirebaseFirestore.getInstance()

    private fun counter(path: String, value: Any): DocumentReference {
        val reference = firestore.document(path)
        // Merging writes only shard1 and keeps any other fields. The batch task is not awaited, so
        // readers depend on waitUntil.
        firestore.runBatch { it.set(reference, mapOf("shard1" to value), SetOptions.merge()) }
        return reference
    }

    private fun read(reference: DocumentReference): Map<String, Any>? {
        var data: Map<String, Any>? = null
        var read = false
        // A missing document leaves data null, which the tests use to check a deletion.
        reference.get().addOnSuccessListener { data = it.data; read = true }
        waitUntil { read }
        return data
    }

    @Test
    fun likeDislikeTotalsAreShown() {
        val like = counter("votes/like", 3)
        val dislike = counter("votes/dislike", 1)
        val views = List(4) { TextView(context) }
        var calls = 0
        // Both functions together must call back four times before the views are read.
        likeDislikeTotalshower(context, like, dislike, views[0], views[1]) { calls++; Disposables.empty() }
        likeDislikeTotalshowerWithoutToast(like, dislike, views[2], views[3]) { calls++; Disposables.empty() }
        waitUntil { calls == 4 }
        assertEquals(listOf("3", "1", "3", "1"), views.map { it.text.toString() })
    }

    @Test
    fun hitsAndCommentNumbersAreShown() {
        val views = List(4) { TextView(context) }
        hitsLoader(counter("counts/hits", 7), views[0])
        commentNumberLoader(context, counter("counts/comments", 5), views[1])
        commentNumberLoader2(context, counter("counts/comments2", 2), views[2], views[3])
        waitUntil { views.all { it.text.isNotEmpty() } }
        // commentNumberLoader is expected to prefix its count with a space, and
        // commentNumberLoader2 to put the same count in both views.
        assertEquals(listOf("7", " 5", "2", "2"), views.map { it.text.toString() })
    }

    @Test
    fun likeAndDislikeAreAddedAndRemovedWithTheirCounters() {
        val likes = firestore.collection("posts/post/likes")
        val counter = counter("posts/post/counters/like", 0)
        var liked: Boolean? = null
        var done: Boolean? = null
        likeLoader("user", likes) { liked = it; Disposables.empty() }
        waitUntil { liked == false }

        // Adding is expected to raise shard1 from 0 to 1 and to write a like document with the
        // user's fid and a date.
        likeAdder("user", likes.document("user"), counter) { done = it; Disposables.empty() }
        waitUntil { done == true }
        assertEquals(1L, read(counter)!!["shard1"])
        assertEquals("user", read(likes.document("user"))!!["fid"])
        assertNotNull(read(likes.document("user"))!!["date"])
        likeLoader("user", likes) { liked = it; Disposables.empty() }
        waitUntil { liked == true }

        // Reset, so the wait sees the deleter's own answer and not the adder's earlier true.
        done = null
        likeDeleter("user", likes.document("user"), counter) { done = it; Disposables.empty() }
        waitUntil { done == true }
        assertEquals(0L, read(counter)!!["shard1"])
        assertEquals(null, read(likes.document("user")))

        val dislikes = firestore.collection("posts/post/dislikes")
        val dislikeCounter = counter("posts/post/counters/dislike", 4)
        done = null
        // The dislike counter was seeded at 4, so adding must give 5 and deleting must give 4
        // again.
        dislikeAdder("user", dislikes.document("user"), dislikeCounter) { done = it; Disposables.empty() }
        waitUntil { done == true }
        dislikeLoader("user", dislikes) { liked = it; Disposables.empty() }
        waitUntil { liked == true }
        assertEquals(5L, read(dislikeCounter)!!["shard1"])
        done = null
        dislikeDeleter("user", dislikes.document("user"), dislikeCounter) { done = it; Disposables.empty() }
        waitUntil { done == true }
        assertEquals(4L, read(dislikeCounter)!!["shard1"])
        assertEquals(null, read(dislikes.document("user")))
    }

    @Test
    fun noCounterDocumentMeansFalseAndNothingWritten() {
        val likes = firestore.collection("posts/lonely/likes")
        var done: Boolean? = null
        // This counter document is never seeded, so the adder must answer false and write no like.
        likeAdder("user", likes.document("user"), firestore.document("posts/lonely/counters/like")) { done = it; Disposables.empty() }
        waitUntil { done == false }
        assertEquals(null, read(likes.document("user")))
    }
}
