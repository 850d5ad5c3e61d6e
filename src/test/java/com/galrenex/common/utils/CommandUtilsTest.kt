package com.galrenex.common.utils

import java.io.File
import java.nio.file.Files
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Root shell commands run through the device's su and hand back their output. */
@RunWith(RobolectricTestRunner::class)
class CommandUtilsTest {
    @Test
    fun rootCommandsRunAndReport() = runBlocking<Unit> {
        val dir = Files.createTempDirectory("cmd").toFile()
        // The name holds a space and an apostrophe, so isFileOrDirExists must carry such a path
        // through the shell unchanged.
        val odd = File(dir, "it's here").apply { writeText("x") }

        assertEquals("a\nb", CommandUtils.execRootCommand("echo a; echo b"))
        assertTrue(CommandUtils.isFileOrDirExists(odd.path))
        assertFalse(CommandUtils.isFileOrDirExists(File(dir, "missing").path))

        val lines = mutableListOf<String>()
        // The return value is the shell's exit status (3 here), and the callback gets each output
        // line once, in order: the one listed file, then "done".
        assertEquals(3, CommandUtils.execRootCommandWithLineCallback("ls ${dir.path}; echo done; exit 3") { line, _ -> lines += line })
        assertEquals(listOf("it's here", "done"), lines)
        dir.deleteRecursively()
    }
}
