/*
 * Reads and writes Firestore counters for likes, dislikes, visits and comments, and shows them in
 * TextViews. Each counter is one document whose "shard1" field holds the number; loaders fetch it
 * once with get() and pass the value to a callback or put it straight into a view. Adders and
 * deleters change a per-user marker document and its counter in one write batch, so both change
 * together, and report the outcome as a Boolean to the caller's callback. Reaction loaders query a
 * collection by "fid" to tell whether a user has already reacted. Every result arrives later on
 * Firestore listeners, so views are not yet filled when these functions return.
 */
package com.altatro.vlmfirebase.firebase

import android.content.Context
import android.widget.TextView
import android.widget.Toast
import com.google.firebase.firestore.CollectionReference
import com.google.firebase.firestore.DocumentReference
import com.google.firebase.firestore.FieldValue
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.SetOptions
import io.reactivex.Observable
import io.reactivex.disposables.Disposable

/**
 * Returns without any request unless context and both views are non-null. Each count is wrapped in
 * Observable.just, whose subscribe sets the view and calls outObserver, and that subscribe's
 * Disposable is what the loader callback returns. outObserver therefore fires once per counter
 * that loads, twice when both load.
 */
fun likeDislikeTotalshower(
    context: Context?,
    likeRef: DocumentReference,
    dislikeRef: DocumentReference,
    tv_like: TextView?,
    tv_dislike: TextView?,
    outObserver: (Boolean) -> Disposable
) {

    if (context == null || tv_like == null || tv_dislike == null) {
        return
    } else {
        likeDislikeTotalLoader(
            context,
            likeRef,
            dislikeRef,
            likeobserver = { like ->

                Observable.just(like).subscribe {

                    tv_like.text = like.toString()


                    outObserver.invoke(true)
                }

            },
            dislikeobserver = { dislike ->

                Observable.just(dislike).subscribe {

                    tv_dislike.text = dislike.toString()

                    outObserver.invoke(true)
                }


            }


        )
    }
}

/**
 * Starts two independent gets, so the like and dislike callbacks may arrive in either order, or
 * only one may arrive. A document with no data invokes neither callback, and a failed read shows a
 * long Toast through context.
 */
fun likeDislikeTotalLoader(
    context: Context,
    likeRef: DocumentReference,
    dislikeRef: DocumentReference,
    likeobserver: (Int) -> Disposable,
    dislikeobserver: (Int) -> Disposable
) {
    //좋아요 불러오기
    likeRef.get()
        .addOnSuccessListener { likeDoc ->
            if (likeDoc.data != null) {
                // "shard1" must print as a plain integer: a stored 12 becomes "12" and then 12,
                // while a missing field becomes "null" and toInt throws inside the listener.
                likeobserver.invoke(likeDoc.data!!["shard1"].toString().toInt())

            }
        }
        .addOnFailureListener { e ->
            Toast.makeText(context, "몇몇 기능을 사용할 수 없는 상태입니다", Toast.LENGTH_LONG).show()
        }

    //싫어요 불러오기
    dislikeRef.get()
        .addOnSuccessListener { dislikeDoc ->
            if (dislikeDoc.data != null) {
                dislikeobserver.invoke(dislikeDoc.data!!["shard1"].toString().toInt())

            }

        }
        .addOnFailureListener { e ->
            Toast.makeText(context, "몇몇 기능을 사용할 수 없는 상태입니다", Toast.LENGTH_LONG).show()
        }


}


/**
 * Same flow as likeDislikeTotalshower, but it needs no Context because the loader it calls shows
 * nothing when a read fails.
 */
fun likeDislikeTotalshowerWithoutToast(
    likeRef: DocumentReference,
    dislikeRef: DocumentReference,
    tv_like: TextView?,
    tv_dislike: TextView?,
    outObserver: (Boolean) -> Disposable
) {

    if (tv_like == null || tv_dislike == null) {
        return
    } else {
        likeDislikeTotalLoaderWithoutToast(
            likeRef,
            dislikeRef,
            likeobserver = { like ->

                Observable.just(like).subscribe {

                    tv_like.text = like.toString()


                    outObserver.invoke(true)
                }

            },
            dislikeobserver = { dislike ->

                Observable.just(dislike).subscribe {

                    tv_dislike.text = dislike.toString()

                    outObserver.invoke(true)
                }


            }


        )
    }
}


/**
 * Failure listeners are empty, so when a read fails its callback simply never runs and the caller
 * gets no signal.
 */
fun likeDislikeTotalLoaderWithoutToast(
    likeRef: DocumentReference,
    dislikeRef: DocumentReference,
    likeobserver: (Int) -> Disposable,
    dislikeobserver: (Int) -> Disposable
) {
    //좋아요 불러오기
    likeRef.get()
        .addOnSuccessListener { likeDoc ->
            if (likeDoc.data != null) {
                likeobserver.invoke(likeDoc.data!!["shard1"].toString().toInt())

            }
        }
        .addOnFailureListener { e ->
        }

    //싫어요 불러오기
    dislikeRef.get()
        .addOnSuccessListener { dislikeDoc ->
            if (dislikeDoc.data != null) {
                dislikeobserver.invoke(dislikeDoc.data!!["shard1"].toString().toInt())

            }

        }
        .addOnFailureListener { e ->
        }


}


/**
 * Writes the raw "shard1" value as text without parsing it, and only when the data, the field and
 * the view all exist. There is no failure listener, so a failed read leaves the view unchanged.
 */
fun hitsLoader(
    visitcounterRef: DocumentReference,
    tv_guesetbook_hits: TextView?
) {

    visitcounterRef.get()
        .addOnSuccessListener {

            if (it.data != null) {
                if (it.data!!["shard1"] != null) {
                    if (tv_guesetbook_hits != null) {
                        tv_guesetbook_hits.text = it.data!!["shard1"].toString()
                    }
                }
            }

        }
}

/**
 * Shows the count with a leading space, so a stored 5 appears as " 5". The Toast on failure is
 * shown only when a context was given.
 */
fun commentNumberLoader(
    context: Context? = null,
    commentDoc: DocumentReference,
    tv_comment1: TextView?
) {

    commentDoc.get()
        .addOnSuccessListener { countDoc ->
            if (countDoc.data != null) {
                if (countDoc.data!!["shard1"] != null) {
                    if (tv_comment1 != null) {
                        tv_comment1.text = " " + countDoc.data!!["shard1"]
                    }
                }
            }

        }
        .addOnFailureListener { e ->
            if (context != null) {

                Toast.makeText(context, "몇몇 기능을 사용할 수 없는 상태입니다", Toast.LENGTH_LONG).show()
            }
        }
}

/**
 * Same read as commentNumberLoader, but it writes the value without a prefix into both views, and
 * each view is skipped on its own when it is null.
 */
fun commentNumberLoader2(
    context: Context? = null,
    commentDoc: DocumentReference,
    tv_comment1: TextView?,
    tv_comment2: TextView?
) {

    commentDoc.get()
        .addOnSuccessListener { countDoc ->
            if (countDoc.data != null) {
                if (countDoc.data!!["shard1"] != null) {
                    if (tv_comment1 != null) {
                        tv_comment1.text = countDoc.data!!["shard1"].toString()
                    }
                    if (tv_comment2 != null) {
                        tv_comment2.text = countDoc.data!!["shard1"].toString()
                    }
                }
            }
        }
        .addOnFailureListener { e ->
            if (context != null) {

                Toast.makeText(context, "몇몇 기능을 사용할 수 없는 상태입니다", Toast.LENGTH_LONG).show()
            }
        }
}


//좋아요가눌려져있다면 콜백(true), 없다면 콜백(false) 반환
fun likeLoader(
    userFid: String,
    targetCorrectionRef: CollectionReference,
    observer: (Boolean) -> Disposable
) {

    // Any non-zero number of documents whose "fid" equals userFid gives true, and zero gives
    // false. If the query fails, observer is never called.
    targetCorrectionRef.whereEqualTo("fid",userFid)
        .get()
        .addOnSuccessListener { documents ->

            if (documents.size() == 0) {
                //좋아요가 눌려져있지 않은 상태
                observer.invoke(false)

            } else {
                //좋아요가 눌려져있음
                if (documents.size() != 1) {


                    observer.invoke(true)

                } else {
                    observer.invoke(true)
                }


            }
        }
        .addOnFailureListener { exception ->

        }


}

/**
 * Nothing here checks for an existing marker, so calling this twice for the same user adds 2 to
 * the counter while leaving one marker; callers use likeLoader to check first.
 */
fun likeAdder(
    userFid: String,
    idRef: DocumentReference,
    counterRef: DocumentReference,
    observer: (Boolean) -> Disposable
) {

    val messages: MutableMap<String, Any> =
        HashMap()
    messages.put("fid", userFid)
    messages.put(
        "date",
        FieldValue.serverTimestamp()
    )

    val fireStore = FirebaseFirestore.getInstance()

    // The batch commits atomically. The marker at idRef is merged, which keeps any other fields
    // already there, and update requires counterRef to exist; otherwise the whole batch fails and
    // observer receives false.
    fireStore.runBatch { batch ->

        batch.set(idRef, messages, SetOptions.merge())
        batch.update(
            counterRef, "shard1",
            FieldValue.increment(1)
        )
    }
        .addOnSuccessListener {
            observer.invoke(true)
        }
        .addOnFailureListener {
            observer.invoke(false)
        }


}

/**
 * Deletes the marker and subtracts 1 from the counter in one atomic batch. Deleting a marker that
 * is absent still succeeds, so the counter drops even when no like was recorded.
 */
fun likeDeleter(
    userFid: String,
    idRef: DocumentReference,
    counterRef: DocumentReference,
    observer: (Boolean) -> Disposable
) {

    val messages: MutableMap<String, Any> =
        HashMap()
    messages.put("fid", userFid)
    messages.put(
        "date",
        FieldValue.serverTimestamp()
    )

    val fireStore = FirebaseFirestore.getInstance()

    fireStore.runBatch { batch ->

        batch.delete(idRef)
        batch.update(
            counterRef, "shard1",
            FieldValue.increment(-1)
        )
    }
        .addOnSuccessListener {
            observer.invoke(true)
        }
        .addOnFailureListener {
            observer.invoke(false)
        }
}


//싫어요가눌려져있다면 콜백(true), 없다면 콜백(false) 반환
fun dislikeLoader(
    userFid: String,
    targetCorrectionRef: CollectionReference,
    observer: (Boolean) -> Disposable
) {

    // Same query as likeLoader against the dislike collection: any match gives true, no match
    // gives false, and a failure gives no callback.
    targetCorrectionRef.whereEqualTo("fid",userFid)
        .get()
        .addOnSuccessListener { documents ->

            if (documents.size() == 0) {
                //싫어요가 눌려져있지 않은 상태
                observer.invoke(false)

            } else {
                //싫어요가 눌려져있음
                if (documents.size() != 1) {


                    observer.invoke(true)

                } else {
                    observer.invoke(true)
                }


            }
        }
        .addOnFailureListener { exception ->

        }


}

/**
 * Mirrors likeAdder for dislikes: the marker is merged and the counter goes up by 1 in one batch,
 * with no duplicate check.
 */
fun dislikeAdder(
    userFid: String,
    idRef: DocumentReference,
    counterRef: DocumentReference,
    observer: (Boolean) -> Disposable
) {

    val messages: MutableMap<String, Any> =
        HashMap()
    messages.put("fid", userFid)
    messages.put(
        "date",
        FieldValue.serverTimestamp()
    )

    val fireStore = FirebaseFirestore.getInstance()

    fireStore.runBatch { batch ->

        batch.set(idRef, messages, SetOptions.merge())
        batch.update(
            counterRef, "shard1",
            FieldValue.increment(1)
        )
    }
        .addOnSuccessListener {
            observer.invoke(true)
        }
        .addOnFailureListener {
            observer.invoke(false)
        }


}

/**
 * Mirrors likeDeleter for dislikes: the marker is deleted and the counter goes down by 1
 * atomically, and the batch's success or failure is passed to observer.
 */
fun dislikeDeleter(
    userFid: String,
    idRef: DocumentReference,
    counterRef: DocumentReference,
    observer: (Boolean) -> Disposable
) {

    val messages: MutableMap<String, Any> =
        HashMap()
    messages.put("fid", userFid)
    messages.put(
        "date",
        FieldValue.serverTimestamp()
    )

    val fireStore = FirebaseFirestore.getInstance()

    fireStore.runBatch { batch ->

        batch.delete(idRef)
        batch.update(
            counterRef, "shard1",
            FieldValue.increment(-1)
        )
    }
        .addOnSuccessListener {
            observer.invoke(true)
        }
        .addOnFailureListener {
            observer.invoke(false)
        }


}
