// Page functions of an article's web view (ZDPortalWebViewBinder): its text for reading aloud, the
// spoken sentence's highlight and the find bar's matches. Answers go to the app's "ThreadContent".
var zdpMarkColor = "#ffe082";

function zdpUnmark() {
    var marks = document.querySelectorAll("mark.zdp");
    for (var i = 0; i < marks.length; i++) {
        marks[i].parentNode.replaceChild(document.createTextNode(marks[i].textContent), marks[i]);
    }
    document.body.normalize();
}

// Marks each occurrence of text (case-insensitive) in the body's text nodes; returns the marks.
function zdpMark(text) {
    zdpUnmark();
    var found = [];
    if (!text) return found;
    var walker = document.createTreeWalker(document.body, NodeFilter.SHOW_TEXT, null, false);
    var nodes = [];
    while (walker.nextNode()) nodes.push(walker.currentNode);
    var needle = text.toLowerCase();
    nodes.forEach(function (node) {
        var at = node.nodeValue.toLowerCase().indexOf(needle);
        while (at >= 0) {
            var match = node.splitText(at);
            node = match.splitText(text.length);
            var mark = document.createElement("mark");
            mark.className = "zdp";
            mark.style.backgroundColor = zdpMarkColor;
            match.parentNode.replaceChild(mark, match);
            mark.appendChild(match);
            found.push(mark);
            at = node.nodeValue.toLowerCase().indexOf(needle);
        }
    });
    return found;
}

// The body's plain text and html; a non-empty html given puts that content back first.
function getPlainText(html) {
    if (html) document.body.innerHTML = html;
    zdpUnmark();
    ThreadContent.onPlainTextFetched(document.body.innerText, document.body.innerHTML);
}

function highlight(text) {
    var marks = zdpMark(text);
    var top = marks.length ? marks[0].offsetTop : 0;
    ThreadContent.wordCoordinates(0, top, document.body.innerHTML);
}

function removeHighLight(text) {
    zdpUnmark();
    ThreadContent.wordCoordinates(0, 0, document.body.innerHTML);
}

// Marks the matches of text and reports their count and where the one at index occurrence is.
function highlightMatchedWords(text, occurrence) {
    var marks = zdpMark(text);
    var current = marks[occurrence];
    if (current) current.style.backgroundColor = "#ffb300";
    ThreadContent.totalWordCount(marks.length, current ? current.offsetTop : 0);
}

function setBackgroundColor(color, isReverse) {
    zdpMarkColor = color;
}
