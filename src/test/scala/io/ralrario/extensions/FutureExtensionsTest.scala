/*
 * JUnit tests for extension methods that turn Java futures into Scala futures and block on Scala
 * futures with timeouts. The private helpers give a future that finishes after about 300 ms, pull
 * out the exception an expression throws, and wait up to one second for a result.
 */
package io.ralrario.extensions

import java.util.concurrent.{CompletableFuture, ExecutionException, Executors, TimeoutException}

import io.ralrario.extensions.FutureExtensions._
import org.junit.Assert._
import org.junit.Test

import scala.concurrent.ExecutionContext.Implicits.global
import scala.concurrent.duration._
import scala.concurrent.{Future, blocking}
import scala.util.{Failure, Success, Try}

class FutureExtensionsTest {
  private val e = new RuntimeException("nope")
  /**
   * Sleeping inside blocking lets the global pool add threads, so several slow futures can run at
   * once and still outlast short timeouts.
   */
  private def slow[T](v: => T) = Future { blocking(Thread.sleep(300)); v }
  /**
   * If the expression succeeds, failed.get throws UnsupportedOperationException, so a test that
   * wanted a failure still fails.
   */
  private def failure(a: => Any) = Try(a).failed.get
  private def get[T](f: Future[T]) = SFutureExtensions(f).result(1.second)

  @Test def completableFutureAsScala(): Unit = {
    val pending = new CompletableFuture[Int]
    val future = pending.asScala
    pending.complete(1)
    assertEquals(1, get(future))
    val failed = new CompletableFuture[Int]
    failed.completeExceptionally(e)
    assertSame(e, failure(get(failed.asScala)))
  }

  @Test def completableFutureResult(): Unit = {
    val f: Try[Int] => Int = { case Success(v) => v * 3; case Failure(_) => -1 }
    for (i <- 1 to 500) assertEquals(i * 3, CompletableFuture.completedFuture(i).result(f))
    val failed = new CompletableFuture[Int]
    failed.completeExceptionally(e)
    assertEquals(-1, failed.result(f))
    // A never-completed future is expected to throw at once instead of blocking.
    assertThrows(classOf[NoSuchElementException], () => new CompletableFuture[Int].result(f))
  }

  @Test def javaFutureAsScala(): Unit = {
    val pool = Executors.newSingleThreadExecutor
    assertEquals(2, get(pool.submit[Int](() => 2).asScala))
    // The executor wraps the thrown exception in ExecutionException, and asScala is expected to
    // keep that wrapper with e as its cause.
    val thrown = failure(get(pool.submit[Int](() => throw e).asScala))
    pool.shutdown()
    assertEquals(classOf[ExecutionException], thrown.getClass)
    assertSame(e, thrown.getCause)
  }

  @Test def scalaFutureResult(): Unit = {
    assertEquals(3, SFutureExtensions(Future(3)).result(1.second))
    assertEquals(3, SFutureExtensions(Future(3)).result)
    assertThrows(classOf[TimeoutException], () => SFutureExtensions(slow(3)).result)
  }

  @Test def scalaFutureWait(): Unit = {
    val future = Future(4)
    future.wait(1.second)
    assertTrue(future.isCompleted)
    assertThrows(classOf[TimeoutException], () => slow(4).wait(10.millis))
  }

  @Test def awaitAll(): Unit = {
    val futures = Seq(slow(5), Future(6))
    futures.awaitAll()
    assertTrue(futures.forall(_.isCompleted))
  }

  @Test def results(): Unit = {
    assertEquals(Seq(7, 8), Seq(slow(7), Future(8)).results())
    // The third future fails first, yet e is expected, so failures are reported in sequence order,
    // not completion order.
    assertSame(e, failure(Seq(Future(9), slow(throw e), Future.failed(new RuntimeException)).results()))
  }
}
