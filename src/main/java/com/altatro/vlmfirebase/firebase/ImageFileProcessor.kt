/*
 * Checks the extension of the Uri in an image-picking Intent. For jpg, png, jpeg or webp it hands
 * back two file Uris: the file returned by getFileFromURI for the picked content, and a new target
 * File in the cache directory. gif and unrecognised types show a Toast and return without calling
 * result.
 */
package com.altatro.vlmfirebase.firebase

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.widget.Toast
import date.generateRandAdderRenewal
import functions.getFileExtension
import functions.getFileFromURI
import java.io.File
import mediaController.functions.imageNameCounterIncreaseGenerator

fun imageFileProcessor(
    intent: Intent,
    context: Context,
    fileOrder: Int,
    userFid: String,
    inputFileName: String = "",
    result: (Uri, Uri) -> Unit
) {
    // 확장자 검증
// 먼저 이미지중에 gif 여부 먼저 확인 후
// jpg png jpeg webp 중 확장자 확인

    val fType = getFileExtension(context, intent.data)
    when (fType) {
        "gif" -> {
            // gif is rejected with the same message as any other unsupported type.
            val msg: String = "파일 형식을 알 수 없습니다(713) \n 확인된 형식 ${fType}"
            Toast.makeText(context, String.format(msg), Toast.LENGTH_LONG).show()
            return
        }

        in listOf("jpg", "png", "jpeg", "webp") -> {

            // 내부 저장소 대상 확보
            val uri = intent.data ?: return
            val storage = context.cacheDir
            // A non-empty inputFileName is renamed via imageNameCounterIncreaseGenerator.
            // Otherwise a name is generated from the order and the extension, e.g. fileOrder 2
            // gives "2_1".
            val fileName = if (inputFileName != "") {
                imageNameCounterIncreaseGenerator(userFid, inputFileName) // 동일 메시지를 보낼때도 이름을 바꿔서 진행
            } else {
                // 신규 이름 생성
                generateRandAdderRenewal(userFid, "${fileOrder}_1", fType)
            }
            // 연결 파일 생성
            val file = File(storage, fileName)

            // A null from getFileFromURI also returns silently, without a Toast or a result call.
            val pFile = getFileFromURI(context, uri) ?: return

            // The target File is only a path at this point: nothing is written to it before result
            // receives its Uri.
            result(
                Uri.fromFile(pFile),
                Uri.fromFile(file)
            )
        }
        else -> {
            val msg: String = "파일 형식을 알 수 없습니다(713) \n 확인된 형식 ${fType}"
            Toast.makeText(context, String.format(msg), Toast.LENGTH_LONG).show()
            return
        }
    }
}
